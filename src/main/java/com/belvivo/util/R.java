package com.belvivo.util;

public final class R {
	
}
