package com.evnezo.NFoundation;

public class NIntRect {
}
