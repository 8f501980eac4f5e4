/*
 * Repository contract for generated bank slips, bound by Guice's ImplementedBy to
 * BoletoGeradoRepositoryImpl. Lookups filter by company, date range, bank account, client or
 * supplier, fiscal document, or the slip's "nosso número". Several methods take an account id as
 * Long rather than a Conta entity.
 */
package br.com.velvonor.ecf.dominio.modelo.boleto;

import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.BoletoGeradoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(BoletoGeradoRepositoryImpl.class)
public interface BoletoGeradoRepository extends BasicRepository<BoletoGerado> {
	
	/**
	 * Takes the company as the only filter, unlike findAllByDate, which adds an initial and final
	 * date.
	 */
	List<BoletoGerado> findAll(Empresa empresa);	
	
	List<BoletoGerado> findAllByDate(Empresa empresa, Date dataInicial, Date dataFinal);
	
	public List<BoletoGerado> buscarBoletosGeradosPeriodoContaCorrente(Date dataInicial,Date dataFinal, Conta conta);

	/**
	 * Carrega o boleto com o número e o identificado da conta corrente
	 * @param nossoNumero
	 * @param idConta
	 * @return o boleto encontrado
	 */
	public BoletoGerado findByNossoNumero(String nossoNumero, Long idConta);

	/**
	 * Each nosso número lookup takes the number as a String plus an account id, and the methods
	 * differ only in which form of the number they expect.
	 */
	public BoletoGerado findByNossoNumeroFormatado(String nossoNumero, Long idConta);
	
	public BoletoGerado findByNossoNumeroFormatadoSemDVCresol(String nossoNumero, Long idConta);
	
	public BoletoGerado findByNossoNumeroSemDigito(String nossoNumero, Long contaBancaria);

	public BoletoGerado findByNossoNumeroBB(String nossoNumero, Long idConta);
	
	public List<BoletoGerado> findByFilter(Date dataInicial, Date dataFinal, ClienteFornecedor clienteFornecedor, boolean apenasAbertos);
	
	public List<BoletoGerado> findFilterBoletoGeradoByVenda(IDocFiscal docFiscal, Long empresaId);
	
	public List<BoletoGerado> findAllBoletosGerarRemessa(Conta conta, Date dataInicial, Date dataFinal);

	/**
	 * Returns untyped Object[] rows instead of entities, so callers must read columns by position.
	 */
	public List<Object []> findBoletosVencendoHojePainelView();
	
	public List<BoletoGerado> findAllBoletosGeradoRemessa(Conta conta, Date dataInicial, Date dataFinal);
    
	/**
	 * Takes the same four arguments as findByFilter, including the apenasAbertos flag.
	 */
	public List<BoletoGerado> findAllOptimized (Date dataInicial, Date dataFinal, ClienteFornecedor clienteFornecedor, boolean apenasAbertos);
}
