package com.first.screen.animation;

/**
 * 类型快速转换器
 */
public interface TypeEvaluator<T> {

    /**
     * fraction参数表示属性的变化量，比如已经运行了80%，那就表示0.8
     * startValue表示属性的初始值
     * endValue表示属性的最终值
     */
    public T evaluate(float fraction, T startValue, T endValue);
}
