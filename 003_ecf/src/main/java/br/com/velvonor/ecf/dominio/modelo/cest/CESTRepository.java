/*
 * Repository for CEST rows that adds an NCM-based list lookup and a version query; Guice injects
 * CESTRepositoryImpl through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.cest;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CESTRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(CESTRepositoryImpl.class)
public interface CESTRepository extends BasicRepository<CEST> {

	public List<CEST> findTabelaByNcmVigencia(String ncm);

	public String findVersaoTabela();
}
