package com.drataza;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

// Accepts the per-core entries (cpu0, cpu1, ...) of /sys/devices/system/cpu/
final class CpuCoreFilter implements FileFilter {

	private static final Pattern CORE_NAME = Pattern.compile("cpu[0-9]+");

	@Override
	public boolean accept(File file) {
		return CORE_NAME.matcher(file.getName()).matches();
	}
}
