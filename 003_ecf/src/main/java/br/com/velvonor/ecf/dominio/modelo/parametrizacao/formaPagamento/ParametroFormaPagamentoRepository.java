/*
 * Repository contract for ParametroFormaPagamento on top of BasicRepository, adding a per-company
 * listing and a query filtered by cash or credit type; Guice falls back to
 * ParametroFormaPagamentoRepositoryImpl without an explicit binding.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroFormaPagamentoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(ParametroFormaPagamentoRepositoryImpl.class)
public interface ParametroFormaPagamentoRepository extends BasicRepository<ParametroFormaPagamento> {

	List<ParametroFormaPagamento> findAll(Empresa empresa);


    List<ParametroFormaPagamento> findByFormaTipo(ParametroFormaPagamento parametroFormaPagamento, boolean avista);
}
