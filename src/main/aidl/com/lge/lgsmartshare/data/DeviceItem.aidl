package com.lge.lgsmartshare.data;

parcelable DeviceItem;
