package com.evnezo.NFoundation;

public class NRange {
}
