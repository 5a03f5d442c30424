package com.lormeno.twintv.data2.model;

public class ChannelProvider {
}
