/*
 * Widens complemento, bairro and endereco in public.empresa to varchar(60), with each ALTER in its
 * own transaction.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import com.google.common.collect.Lists;

import java.util.List;

public class Migration_163 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		return null;
	}

	@Override
	protected List<String> queryMultiForMigration() {
		List<String> querys = Lists.newArrayList();
		
		querys.add(aumentarTamanhoComplemento());
		querys.add(aumentarTamanhoBairro());
		querys.add(aumentarTamanhoEndereco());
		
		return querys;
	}
	
	private String aumentarTamanhoComplemento() {
		// Existing values keep their text; a value longer than 60 characters would make this ALTER
		// fail.
		return "ALTER TABLE public.empresa ALTER COLUMN complemento TYPE character varying(60);";
	}
	
	private String aumentarTamanhoBairro() {
		return "ALTER TABLE public.empresa ALTER COLUMN bairro TYPE character varying(60);";
	}
	
	private String aumentarTamanhoEndereco() {
		return "ALTER TABLE public.empresa ALTER COLUMN endereco TYPE character varying(60);";
	}

}
