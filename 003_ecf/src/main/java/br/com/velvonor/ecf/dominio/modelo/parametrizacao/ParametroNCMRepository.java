/*
 * Queries ParametroNCM rows by NCM, by company, by later start date, and by text NCM with date and
 * exception, and returns the latest version number as a BigDecimal. Guice binds the interface to
 * ParametroNCMRepositoryImpl through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroNCMRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@ImplementedBy(ParametroNCMRepositoryImpl.class)
public interface ParametroNCMRepository extends BasicRepository<ParametroNCM> {

	public ParametroNCM getByNcm(NCM ncm);

	public BigDecimal getUltimaVersaoParametro();

	public List<ParametroNCM> getParametrizacoesNCM(NCM ncm);

	public List<ParametroNCM> findPosteriores(NCM ncm, Date datainicial);

	/**
	 * Takes the NCM as text plus an exception string, unlike the other lookups, which take an NCM
	 * object.
	 */
	public ParametroNCM findParametroEmVigencia(String ncm, Date data, String excecao);

	public List<ParametroNCM> findAllEmpresa(Empresa empresa);
}
