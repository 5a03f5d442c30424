package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.Event;

public class ChannelEvent extends Event {
}
