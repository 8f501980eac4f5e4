package br.com.velvonor.ecf.telas.jobs;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Regra dos jobs que consultam, transmitem ou baixam documentos fiscais nos web services: um de cada vez, para não acessar o web service em paralelo.
 */
public final class ConsultarNotasSchedulingRule implements ISchedulingRule {

	private static final ConsultarNotasSchedulingRule DEFAULT_RULE = new ConsultarNotasSchedulingRule();

	/**
	 * The rule only serializes jobs that all share DEFAULT_RULE, so no other instance may exist.
	 */
	private ConsultarNotasSchedulingRule() {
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
		// Conflict is by identity only. Web-service jobs queue behind each other but not behind
		// jobs under other rules.
		return rule == this;
	}
}
