package com.fenvovel.navservice.model;

public interface Descriptors$Packet extends Descriptors$CommonNames {
}
