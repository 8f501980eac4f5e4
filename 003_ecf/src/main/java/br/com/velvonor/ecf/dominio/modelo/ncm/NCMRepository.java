/*
 * Declares the persistence contract for NCM rows. Its lookups return the rows currently in force,
 * by number, by number plus exception, or as a full list. It also reports the latest parameter
 * version as a BigDecimal.
 */
package br.com.velvonor.ecf.dominio.modelo.ncm;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.NCMRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.List;

@ImplementedBy(NCMRepositoryImpl.class)
public interface NCMRepository extends BasicRepository<NCM> {

	public BigDecimal getUltimaVersaoParametro();
	
	/**
	 * Takes both parts of the unique number-plus-exception pair, so it can single out one row
	 * where a number alone may match several.
	 */
	public NCM findVigenteByNumeroExcecao(String numero, String excecao);

	public NCM findVigenteByNumero(String ncm);
	
	public List<NCM> findAllVigente();
	
	public List<NCM> findAllVigenteByNumero(String ncm);
}
