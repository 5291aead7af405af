// Declaration of the framework's Bundle parcelable, so that aidl (run with -I src/main/aidl) can
// resolve the Bundle used by IDLNAService; it generates no code.
package android.os;

parcelable Bundle;
