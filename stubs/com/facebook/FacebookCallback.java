// Stand-in for the Facebook Android SDK 4.x (com.facebook), written from the callers in this tree
// (the project's FacebookCallback implements it and declares no method; the stand-in dialog never
// calls back, so no callback method is declared).
package com.facebook;

public interface FacebookCallback<RESULT> {
}
