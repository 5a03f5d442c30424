package com.lormeno.twintv.data.entities;

public class MenuItem2 {
}
