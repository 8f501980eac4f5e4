/*
 * Stand-in for migrate4j's com.eroi.migrate.Migration (no registry serves migrate4j): one numbered
 * schema change, a class named Migration_<number> in the configured package.
 */
package com.eroi.migrate;

public interface Migration {

	void up();

	void down();
}
