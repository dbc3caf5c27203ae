/*
 * Describes one column and builds its SQL fragment for DbTableUtils; the fields are final, so a
 * column cannot change after construction.
 */
package com.weldevel.base.utils.db;

/**
 * 数据表的列定义
 */
public class DataColumn {

	/**
	 * 列的数据类型
	 */
	public enum DataType {
		TEXT, INTEGER, REAL, BLOB
	}

	/** 列名 */
	public final String name;
	/** 数据类型 */
	public final DataType type;
	/** 默认值，null表示无；原样写入SQL（字符串需自带引号，如"''"） */
	public final Object defaultValue;
	/** 是否允许为null */
	public final boolean nullable;
	/** 是否唯一 */
	public final boolean unique;

	public DataColumn(String name, DataType type, Object defaultValue, boolean nullable) {
		this(name, type, defaultValue, nullable, false);
	}

	public DataColumn(String name, DataType type, Object defaultValue, boolean nullable, boolean unique) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
		this.nullable = nullable;
		this.unique = unique;
	}

	/**
	 * 列定义SQL，如 "path TEXT NOT NULL UNIQUE"、"label TEXT DEFAULT ''"
	 */
	public String toSql() {
		StringBuilder sb = new StringBuilder();
		// The enum name is used directly as the SQLite type keyword, for example INTEGER.
		sb.append(name).append(' ').append(type.name());
		if (!nullable) {
			sb.append(" NOT NULL");
		}
		if (unique) {
			sb.append(" UNIQUE");
		}
		if (defaultValue != null) {
			// The value is appended via toString without quoting: 0 gives "DEFAULT 0", and a
			// string must already carry its quotes.
			sb.append(" DEFAULT ").append(defaultValue);
		}
		return sb.toString();
	}
}
