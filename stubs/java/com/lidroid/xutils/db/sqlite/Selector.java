// Small working replacement of xUtils' DbUtils: a query on one entity's table (WHERE, ORDER BY) for DbUtils.findAll.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
	final Class<?> entityType;
	final StringBuilder where = new StringBuilder();
	final List<String> args = new ArrayList<String>();
	String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		where.setLength(0);
		args.clear();
		return and(whereBuilder);
	}

	public Selector and(WhereBuilder whereBuilder) {
		if (where.length() > 0) where.append(" AND ");
		where.append('(').append(whereBuilder.sql).append(')');
		args.addAll(whereBuilder.args);
		return this;
	}

	public Selector orderBy(String columnName) {
		orderBy = columnName;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The SQL after FROM &lt;table&gt; (WHERE and ORDER BY), its values as ? placeholders. */
	public String getClauses() {
		return (where.length() > 0 ? " WHERE " + where : "") + (orderBy != null ? " ORDER BY \"" + orderBy + "\"" : "");
	}

	public String[] getArgs() {
		return args.toArray(new String[0]);
	}
}
