package br.com.velvonor.ecf.telas.jobs;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Regra dos jobs disparados na abertura do sistema (verificações e importações de tabelas): um de cada vez.
 */
public final class AberturaSistemaSchedulingRule implements ISchedulingRule {

	private static final AberturaSistemaSchedulingRule DEFAULT_RULE = new AberturaSistemaSchedulingRule();

	/**
	 * The rule only serializes jobs that all share DEFAULT_RULE, so no other instance may exist.
	 */
	private AberturaSistemaSchedulingRule() {
	}

	public static ISchedulingRule getDefaultRule() {
		return DEFAULT_RULE;
	}

	@Override
	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		// Conflict is by identity only. Jobs under this rule run one at a time and never block
		// jobs under other rules.
		return rule == this;
	}
}
