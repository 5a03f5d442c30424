package com.lormeno.twintv.data.entities;

public abstract class ContentItem2 {
}
