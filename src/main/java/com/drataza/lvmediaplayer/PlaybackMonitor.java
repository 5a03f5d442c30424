package com.drataza.lvmediaplayer;

// Held by each player from its construction on; nothing reads it yet
final class PlaybackMonitor {
}
