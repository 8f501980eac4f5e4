/*
 * Contract for filling a compiled report from either a bean data source or a live JDBC connection.
 * @ImplementedBy names JasperFillerProviderImpl as the Guice default binding.
 */
package br.com.velvonor.ecf.aplicacao.relatorio;

import com.google.inject.ImplementedBy;

import java.sql.Connection;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

@ImplementedBy(JasperFillerProviderImpl.class)
public interface IJasperFillerProvider {

	JasperPrint fillReport(JasperReport report, Map<String, Object> parametros, JRDataSource dataSource) throws JRException;
	
	JasperPrint fillReport(JasperReport report, Map<String, Object> parametros, Connection connection) throws JRException;
	
}
