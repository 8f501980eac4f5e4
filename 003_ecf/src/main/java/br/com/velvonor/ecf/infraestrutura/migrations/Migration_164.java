/*
 * Moves NCM code '99999999' to '00000000' in the product, ncm and tributacaoporncm tables. Each
 * update commits separately, in list order.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import com.google.common.collect.Lists;

import java.util.List;

public class Migration_164 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		return null;
	}

	@Override
	protected List<String> queryMultiForMigration() {
		List<String> querys = Lists.newArrayList();
		
		querys.add(alterarNumeroNcmProduto());
		querys.add(alterarNcmComplementoValores());
		querys.add(alterarNumeroNcmParametroNcm());
 
		return querys;
	}

	private String alterarNcmComplementoValores() {
		
		StringBuilder query = new StringBuilder();
		
		query.append("UPDATE NCM SET NUMERO = '00000000',");
		// The scalar subquery sets PAI_ID to the ncm row whose NUMERO is '0000'. It sets null if
		// there is no such row, and the whole update fails if there is more than one.
		query.append("PAI_ID = (SELECT ID FROM NCM WHERE NUMERO = '0000') ");
		query.append("WHERE NUMERO = '99999999'");
		
		return query.toString();
	}
	
	
	private String alterarNumeroNcmProduto() {
		
		StringBuilder query = new StringBuilder();
		
		query.append("UPDATE PRODUTO SET NCM = '00000000' ");
		// The product is matched by CODIGOINTERNO '9999', not by its current NCM value.
		query.append("WHERE CODIGOINTERNO = '9999'");
		
		return query.toString();
	}
	
	private String alterarNumeroNcmParametroNcm() {
		
		StringBuilder query = new StringBuilder();
		
		query.append("UPDATE tributacaoporncm SET numeroncm = '00000000' ");
		query.append("WHERE numeroncm = '99999999'");
		
		return query.toString();
	}

}
