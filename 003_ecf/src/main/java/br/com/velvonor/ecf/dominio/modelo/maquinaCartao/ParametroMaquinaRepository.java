/*
 * Persistence contract for ParametroMaquina records. Guice uses ParametroMaquinaRepositoryImpl
 * when no explicit binding exists. One extra query selects a record by credit type, machine,
 * effective date and instalment count.
 */
package br.com.velvonor.ecf.dominio.modelo.maquinaCartao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroMaquinaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;

@ImplementedBy(ParametroMaquinaRepositoryImpl.class)
public interface ParametroMaquinaRepository extends BasicRepository<ParametroMaquina> {

	public ParametroMaquina findParametroMaquinaByVigencia(TipoCreditoEnum tipoCredito, MaquinaCartao maquinaCartao, Date vigencia, Long quantidadeParcela);
}
