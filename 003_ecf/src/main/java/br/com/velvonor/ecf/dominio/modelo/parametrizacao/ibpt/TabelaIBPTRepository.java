/*
 * Declares the lookup of a TabelaIBPT by NCM, UF and a vigencia date, plus the table version
 * string. Guice supplies TabelaIBPTRepositoryImpl wherever this interface is injected.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TabelaIBPTRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;

@ImplementedBy(TabelaIBPTRepositoryImpl.class)
public interface TabelaIBPTRepository extends BasicRepository<TabelaIBPT>{
	
	TabelaIBPT findTabelaByNcmVigencia(String ncm, String uf, Date vigencia);
	
	String findVersaoTabela();
}
