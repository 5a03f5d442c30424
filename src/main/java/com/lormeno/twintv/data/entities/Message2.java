package com.lormeno.twintv.data.entities;

public class Message2 extends ContentItem2 {
}
