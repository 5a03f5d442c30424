package com.lormeno.twintv.data.entities;

public class Promotion extends ContentItem2 {
}
