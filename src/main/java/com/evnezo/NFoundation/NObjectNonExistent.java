package com.evnezo.NFoundation;

public class NObjectNonExistent {
}
