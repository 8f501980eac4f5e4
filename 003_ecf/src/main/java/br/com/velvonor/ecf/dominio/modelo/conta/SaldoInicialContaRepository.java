/*
 * Declares SaldoInicialConta persistence, adding one query that lists the records for a given
 * Empresa and Conta; Guice binds SaldoInicialContaRepositoryImpl when no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.conta;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.SaldoInicialContaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(SaldoInicialContaRepositoryImpl.class)
public interface SaldoInicialContaRepository extends BasicRepository<SaldoInicialConta>{
	List<SaldoInicialConta> findSaldoContaEmpresa(Empresa empresa, Conta conta);
}
