package com.lormeno.twintv.data.entities;

public class Channel extends ContentItem2 {
}
