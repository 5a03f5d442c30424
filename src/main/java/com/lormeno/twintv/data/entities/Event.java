package com.lormeno.twintv.data.entities;

public class Event extends ContentItem2 {
}
