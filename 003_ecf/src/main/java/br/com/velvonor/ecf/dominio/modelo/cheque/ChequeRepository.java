package br.com.velvonor.ecf.dominio.modelo.cheque;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ChequeRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

/**
 * Guice falls back to ChequeRepositoryImpl when no explicit binding overrides it.
 */
@ImplementedBy(ChequeRepositoryImpl.class)
public interface ChequeRepository extends BasicRepository<Cheque> {

	/**
	 * Lists cheques of one company, optionally narrowed to a client or supplier.
	 */
	public List<Cheque> findChequesEmpresa(Empresa empresa, ClienteFornecedor clienteFornecedor);

	/**
	 * Combines a status of the cheque itself with a SituacaoCheque. Both filters are passed
	 * separately, so they are independent dimensions.
	 */
	public List<Cheque> findChequesEmpresaByStatus(Empresa empresa, Cheque.StatusCheque statusCheque, SituacaoCheque situacaoCheque, ClienteFornecedor clienteFornecedor);

	public List<Cheque> findChequesACompensarEmpresa(Empresa empresa);

	public List<Cheque> findChequesCompensadosEmpresa(Empresa empresa);

	/**
	 * The period is given by start and end dates. Whether the bounds are inclusive depends on the
	 * implementation's query.
	 */
	public List<Cheque> findChequesByPeriodo(Empresa empresa, Date inicio, Date fim, ClienteFornecedor clienteFornecedor);

	public List<Cheque> findChequesByPeriodoSituacao(Empresa empresa, Date inicio, Date fim, ClienteFornecedor clienteFornecedor, SituacaoCheque situacao);

	public List<Cheque> findChequesByPeriodoStatus(Empresa empresa, Date inicio, Date fim, Cheque.StatusCheque statusCheque, SituacaoCheque situacaoCheque, ClienteFornecedor clienteFornecedor);

	/**
	 * Cheques bons para hoje, para exibição no painel.
	 */
	public List<Object[]> findChequesBomParaHojePainelView();

	/**
	 * Versão otimizada de findChequesEmpresaByStatus. Retorna campos simples.
	 * 
	 * @param empresa
	 * @param statusCheque
	 * @param situacaoCheque
	 * @param fornecedor
	 */
	public List<Object[]> findChequesEmpresaByStatusOtimizado(Empresa empresa, Cheque.StatusCheque statusCheque, SituacaoCheque situacaoCheque, ClienteFornecedor fornecedor);

	/**
	 * Versão otimizada de findChequesEmpresa. Retorna campos simples.
	 * 
	 * @param empresa
	 * @param fornecedor
	 */
	public List<Object[]> findChequesEmpresaOtimizado(Empresa empresa, ClienteFornecedor fornecedor);

	/**
	 * Versão otimizada de findChequesByPeriodoStatus. Retorna campos simples.
	 * 
	 * @param empresa
	 * @param dataInicio
	 * @param dataFim
	 * @param statusCheque
	 * @param situacaoCheque
	 * @param fornecedor
	 */
	public List<Object[]> findChequesByPeriodoStatusOtimizado(Empresa empresa, Date dataInicio, Date dataFim, Cheque.StatusCheque statusCheque, SituacaoCheque situacaoCheque, ClienteFornecedor fornecedor);

	/**
	 * Versão otimizada de findChequesByPeriodo. Retorna campos simples.
	 * 
	 * @param empresa
	 * @param dataInicio
	 * @param dataFim
	 * @param fornecedor
	 */
	public List<Object[]> findChequesByPeriodoOtimizado(Empresa empresa, Date dataInicio, Date dataFim, ClienteFornecedor fornecedor);

	/**
	 * Versão otimizada de findChequesByPeriodoSituacao. Retorna campos simples.
	 * 
	 * @param empresa
	 * @param dataInicio
	 * @param dataFim
	 * @param fornecedor
	 * @param situacaoCheque
	 */
	public List<Object[]> findChequesByPeriodoSituacaoOtimizado(Empresa empresa, Date dataInicio, Date dataFim, ClienteFornecedor fornecedor, SituacaoCheque situacaoCheque);
}
