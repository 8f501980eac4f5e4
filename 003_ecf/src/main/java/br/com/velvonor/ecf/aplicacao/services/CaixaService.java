/*
 * Manages cash-register records: it holds one Caixa being edited, passes period, open and closed
 * queries to a repository fetched from the injector, and supplies the closing parameters. setCaixa
 * must come before saveOrUpdate, which persists that field, and isDirty checks the same field.
 * When no closing parameters exist, getParametrosFechamentoCaixa creates, saves and returns a
 * default set.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametroFechamentoCaixaException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.CaixaRepository;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroFechamentoCaixa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class CaixaService extends VelvonorService<Caixa> {

	protected Caixa caixa;
	
	/**
	 * Built per instance from getClass, so a subclass logs under its own class name.
	 */
	protected Logger log = Logger.getLogger(this.getClass());
	
	@Override
	protected CaixaRepository getRepository() {
		return getInjector().getInstance(CaixaRepository.class);
	}

	public void saveOrUpdate() {
		getRepository().saveOrUpdate(caixa);
	}

	public Caixa find(Long id) {
		return getRepository().find(id);
	}
	
	public Caixa findCaixaAberto(Usuario usuario) {
		return getRepository().findCaixaAberto(usuario);
	}
	
	public List<Caixa> findAllByPeriodo(Date dataAberutra, Date dataFechamento){
		return getRepository().findAllByPeriodo(dataAberutra, dataFechamento);
	}
	
	public List<Caixa> findAllByPeriodoSemEmpresa(Date dataAberutra, Date dataFechamento){
		return getRepository().findAllByPeriodoSemEmpresa(dataAberutra, dataFechamento);
	}

	public List<Caixa> findAllCaixasDataFechamento(Date dataAberutra, Date dataFechamento) {
		return getRepository().findAllCaixasDataFechamento(dataAberutra, dataFechamento);
	}
	
	public Caixa findUltimoCaixaFechado(Usuario usuario) {
		return getRepository().findUltimoCaixaFechado(usuario);
	}

	public List<Caixa> findAll() {
		return getRepository().findAll();
	}

	public List<Caixa> findAllDtFechamentoDecrescente() {
		return getRepository().findAllDtFechamentoDecrescente();
	}
	
	public List<Caixa> findAllEmpresaLogada() {
		return getRepository().findAllEmpresaLogada();
	}
	
	/**
	 * Retorna a lista de caixas abertos de acordo com o parâmetro verificarUsuarioLogado.
	 */
	public List<Caixa> findAllCaixaAberto(boolean verificarUsuarioLogado) {
		return getRepository().findAllCaixaAberto(verificarUsuarioLogado);
	}
	
	public BigDecimal getValorTotalCaixaAberto() {
		return getRepository().getValorTotalCaixaAberto();
	}

	public Caixa getCaixa() {
		return caixa;
	}

	public void setCaixa(Caixa caixa) {
		this.caixa = caixa;		
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(caixa);
	}
	
	public List<Caixa> findAllCaixaFechado() {
		return getRepository().findAllCaixaFechado();
	}
	
	public ParametroFechamentoCaixa getParametrosFechamentoCaixa() {
		// Only ParametroFechamentoCaixaException triggers the fallback; any other exception
		// reaches the caller.
		try {
			return EmpresaHelper.getParametrosFechamentoCaixa();
		}catch (ParametroFechamentoCaixaException e) {
			log.info("Não encontrado nenhum parâmetro para fechamento de caixa");
			log.info("Criando parâmetros automaticamente");
			ParametroFechamentoCaixaService service = new ParametroFechamentoCaixaService();
			service.setParametroFechamentoCaixa(new ParametroFechamentoCaixa());
			// Saving comes before the return so the new default parameters are persisted; any
			// exception from salvar propagates to the caller.
			service.salvar();
			return service.getParametroFechamentoCaixa();
		}
	}
}
