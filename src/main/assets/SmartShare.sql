-- Made with: cd src/main/assets && rm -f SmartShare.sqlite && python3 -c "import sqlite3; c = sqlite3.connect('SmartShare.sqlite'); c.executescript(open('SmartShare.sql').read()); c.close()"
-- Empty database that DatabaseAdapter.prepare copies from the assets; DatabaseHelper opens it as version 2.
PRAGMA user_version = 2;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- MediaColumns, ImageColumns, AudioColumns and VideoColumns share one table; media_type 1 image, 2 audio, 3 video.
CREATE TABLE media (
    media_id INTEGER,
    media_type INTEGER,
    udn TEXT,
    title TEXT,
    mimetype TEXT,
    folder TEXT,
    filesize INTEGER,
    location TEXT,
    add_date INTEGER,
    local_media INTEGER,
    width INTEGER,
    height INTEGER,
    album TEXT,
    artist TEXT,
    track INTEGER,
    duration INTEGER,
    genre TEXT
);

-- RevisionColumns: one row per device (deleteRevision then insertRevision).
CREATE TABLE revision (
    udn TEXT PRIMARY KEY,
    image_revision INTEGER,
    video_revision INTEGER,
    audio_revision INTEGER
);

-- DeviceColumns: insertRemoteReceive replaces the row of the same udn.
CREATE TABLE device (
    udn TEXT PRIMARY KEY,
    receive INTEGER
);

-- LastPositionColumns.
CREATE TABLE last_position (
    media_id INTEGER,
    udn TEXT,
    media_type INTEGER
);
