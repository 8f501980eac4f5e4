package br.com.velvonor.ecf.telas.jobs;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Regra padrão dos jobs da aplicação: os que a usam rodam um de cada vez (envios de XML, importações, tarefas em segundo plano).
 */
public final class ISchedulingRuleHelper implements ISchedulingRule {

	private static final ISchedulingRuleHelper DEFAULT_RULE = new ISchedulingRuleHelper();

	/**
	 * The rule only serializes jobs that all share DEFAULT_RULE, so no other instance may exist.
	 */
	private ISchedulingRuleHelper() {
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
		// Conflict is by identity only. Jobs under this rule do not wait for jobs under the other
		// two rules.
		return rule == this;
	}
}
