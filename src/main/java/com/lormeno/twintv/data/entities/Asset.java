package com.lormeno.twintv.data.entities;

public class Asset extends ContentItem2 {
}
