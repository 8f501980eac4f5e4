/*
 * Changes the numeric type of four money columns in schema notafiscal. Item unit and total values
 * get four decimal places, and invoice totals get two.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import com.google.common.collect.Lists;

import java.util.List;

public class Migration_161 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		return null;
	}

	@Override
	protected List<String> queryMultiForMigration() {
		List<String> querys = Lists.newArrayList();

		querys.add(alterarItemNotaValorUnitario());
		querys.add(alterarItemNotaValorTotal());
		querys.add(alterarNotaValorTotal());
		querys.add(alterarNotaValorTotalNota());

		return querys;
	}

	private String alterarItemNotaValorUnitario() {
		// numeric(15,4) leaves 11 integer digits, so values up to 99999999999.9999 fit.
		return "ALTER TABLE notafiscal.itemnotafiscal ALTER COLUMN valorunitario TYPE numeric(15,4);";
	}

	private String alterarItemNotaValorTotal() {
		// numeric(17,4) gives the item total two more integer digits than the unit price, 13 in
		// all.
		return "ALTER TABLE notafiscal.itemnotafiscal ALTER COLUMN valortotal TYPE numeric(17,4);";
	}

	private String alterarNotaValorTotal() {
		// If a stored value has more than two decimals, PostgreSQL rounds it when the scale drops
		// to 2; for example, 10.125 becomes 10.13.
		return "ALTER TABLE notafiscal.notafiscal ALTER COLUMN valortotal TYPE numeric(15,2);";
	}

	private String alterarNotaValorTotalNota() {
		return "ALTER TABLE notafiscal.notafiscal ALTER COLUMN valortotalnota TYPE numeric(15,2);";
	}

}
