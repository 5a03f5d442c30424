package com.lormeno.twintv.data.entities;

public enum MessageType {
}
