/*
 * Backfills usuariocaixa from users that are tied to an open caixa. It then redefines two trigger
 * functions that keep that table in step: one inserts a link row for NEW, and the other deletes
 * the caixa's links once it is no longer open. The backfill runs first, and each of the three
 * statements commits on its own.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import com.google.common.collect.Lists;

import java.util.List;

public class Migration_162 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		return null;
	}

	@Override
	protected List<String> queryMultiForMigration() {
		List<String> querys = Lists.newArrayList();
		
		querys.add(atualizaCaixaUsuarioOld());
		querys.add(atualizaTriggerAberturaCaixa());
		querys.add(atualizaTriggerFechamentoCaixa());
		
		return querys;
	}
	
	/**
	 * Adds one usuariocaixa row for each user whose caixa_id points at an open caixa, taking
	 * empresa_id from the caixa. Nothing in the query skips links that already exist.
	 */
	private String atualizaCaixaUsuarioOld() {
		
		StringBuilder query = new StringBuilder();

		query.append("INSERT INTO ");
		query.append("usuariocaixa (usuario_id, caixa_id, empresa_id) ");
		query.append("SELECT ");
		query.append("usuario.id, ");  
		query.append("caixa_id, ");  
		query.append("caixa.empresa_id ");  
		query.append("FROM usuario ");  
		// The inner join leaves out users whose caixa_id matches no caixa row.
		query.append("INNER JOIN public.caixa caixa ON caixa.id = usuario.caixa_id ");  
		query.append("WHERE usuario.caixa_id IS NOT NULL ");  
		query.append("AND caixa.aberto = TRUE ");  
		
		return query.toString();
	}
	
	private String atualizaTriggerAberturaCaixa() {
		
		StringBuilder query = new StringBuilder();
		
		query.append("CREATE OR REPLACE FUNCTION public.atualizarusuariocaixaaberto() ");
		query.append("RETURNS trigger AS ");
		// The function body is a single-quoted literal, so any quote added inside it must be
		// doubled.
		query.append("'BEGIN ");
		query.append("INSERT INTO usuariocaixa (empresa_id, usuario_id, caixa_id) VALUES(NEW.empresa_id, NEW.usuario_id, NEW.id); ");
		query.append("RETURN NEW; END '");
		query.append("LANGUAGE plpgsql VOLATILE ");
		query.append("COST 100; ");
		// The CREATE and the ALTER OWNER go in one native query string and run in the same
		// transaction.
		query.append("ALTER FUNCTION public.atualizarusuariocaixaaberto() ");
		query.append("OWNER TO postgres;");
		
		return query.toString();
	}
	
	private String atualizaTriggerFechamentoCaixa() {
		
		StringBuilder query = new StringBuilder();
		
		query.append("CREATE OR REPLACE FUNCTION public.atualizarusuariocaixafechado() ");
		query.append("RETURNS trigger AS ");
		query.append("'BEGIN ");
		// Updates that leave aberto true, or set it to null, keep the links.
		query.append("IF NEW.aberto is false THEN ");
		// Removes every user link for this caixa id within the same empresa.
		query.append("DELETE FROM usuariocaixa WHERE caixa_id = NEW.id AND empresa_id = NEW.empresa_id; ");
		query.append("END IF; RETURN NEW; END ' ");
		query.append("LANGUAGE plpgsql VOLATILE ");
		query.append("COST 100; ");
		query.append("ALTER FUNCTION public.atualizarusuariocaixafechado() ");
		query.append("OWNER TO postgres;");
		
		return query.toString();
	}

}
