/*
 * An empty class, so an instance conveys nothing beyond its type.
 */
package com.example.yinleme.zhuanzhuandashi.event;

public class FeedBackEvent {
}
