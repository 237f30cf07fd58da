package com.sellenex.bymylove.activity;

//首页第四个入口: 即VagetableActivity的页面
public class DrinksActivity extends VagetableActivity {
}
