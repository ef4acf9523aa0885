package com.fenvovel.navservice.model;

public interface Descriptors$App {
}
