// Stand-in for textutillib's TopicModel: a #topic# the editor knows. The app only passes a list
// of them to RichEditBuilder, so it holds nothing.
package com.shuyu.textutillib.model;

public class TopicModel {
}
