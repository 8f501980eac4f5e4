/*
 * Declares the Conta queries that go beyond BasicRepository: six of them filter by an Empresa
 * argument, while the rest take a Conta, a String id or nothing. Guice binds ContaRepositoryImpl
 * when no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.conta;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ContaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.List;

@ImplementedBy(ContaRepositoryImpl.class)
public interface ContaRepository extends BasicRepository<Conta> {
	List<Conta> findAll(Empresa empresa);
	List<Conta> findAllBancarias(Empresa empresa);
	Conta findContaCaixa();
	List<Conta> findAllDesativados(Empresa empresa);
	Conta findContaByID (String id);
	Long findProximoId();
	String nossoNumeroAtualizado(Conta conta);
	List<Conta> findAllBoleto(Empresa empresa);
	List<Conta> findAllBoletoConfigurado(Empresa empresa);
	BigDecimal findSaldoConta(Conta conta);
	List<Conta> findAllBancariasPix(Empresa empresa);
}
