package com.sellenex.bymylove.adapter;

/**
 * 一级分类的适配器: ProductFragment 只声明了它的一个字段, 分类画成单选按钮
 */
public class ClassifyFirstAdapter {
}
