package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProdutoRepository;

import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class PromocaoProdutoService extends VelvonorService<PromocaoProduto> {

	// Atributos
	@SuppressWarnings("unused")
	private PromocaoProduto promocaoProduto;

	/**
	 * Método que salva a PromocaoProduto no banco de dados
	 */
	public void salvar() {
		getRepository().saveOrUpdate(promocaoProduto);
	}

	/**
	 * Método usado para deletar objeto promocaoProduto
	 */
	public void delete() {
		getRepository().delete(promocaoProduto);
	}

	/**
	 * Retorna a promoção ativa de determinado produto
	 * 
	 * @param p
	 * @return PromocaoProduto
	 */
	public PromocaoProduto getPromocaoAtivoByProduto(final Produto p) {

		// Pega a promoçao cadastrada
		final PromocaoProduto promocaoAtivoByProduto = getRepository().getPromocaoAtivoByProduto(p);

		// Verifica se a promoção não veio nula
		if (promocaoAtivoByProduto == null)
			return null;

		// The found promotion is stored in the service's field before the period check, so it
		// stays set even when this method returns null.
		setPromocaoProduto(promocaoAtivoByProduto);

		// Verifica se a promoção se encaixa no horário atual
		if (!isPromocaoPeriodo(promocaoProduto)) {
			return null;
		}

		return promocaoProduto;

	}

	/**
	 * Retorna uma lista de todas promocoes ativa do produto
	 * 
	 * @param p
	 * @return
	 */
	public List<PromocaoProduto> getListaPromocaoAtivoByProduto(final Produto p) {

		List<PromocaoProduto> listaAtiva = Lists.newArrayList();

		// Pega a lista cadastrada
		final List<PromocaoProduto> listapromocaoAtivoByProduto = getRepository().getListaPromocaoAtivoByProduto(p);

		// Varre a lista e pega somente as que estao no periodo ativo da
		// promocao
		for (PromocaoProduto promocaoProduto : listapromocaoAtivoByProduto) {
			if (isPromocaoPeriodo(promocaoProduto)) {
				listaAtiva.add(promocaoProduto);
			}
		}

		return listaAtiva;

	}
	
	/**
	 * Returns the repository list without the weekday and hour filter of isPromocaoPeriodo.
	 */
	public List<PromocaoProduto> getListaPromocaoAtivoByProdutoSemData(final Produto p) {

		// Pega a lista cadastrada
		return getRepository().getListaPromocaoAtivoByProduto(p);

	}
	
	/**
	 * Retorna uma lista de todas promocoes para o produto
	 * 
	 * @param p
	 * @return
	 */
	public List<PromocaoProduto> getListaPromocaoByProduto(final Produto p) {
		return getRepository().getListaPromocaoByProduto(p);
	}

	/**
	 * Método que retorna a lista de todos os objetos de PromocaoProduto
	 * 
	 * @return List<PromocaoProduto>
	 */
	public List<PromocaoProduto> findAll() {
		return getRepository().findAll();
	}

	/**
	 * Método que retorna a lista de todos os objetos de PromocaoProduto ativos
	 * 
	 * @return List<PromocaoProduto>
	 */
	public List<PromocaoProduto> findAllAtivas() {
		return getRepository().findAllAtivas();
	}
	
	/**
	 * Método que retorna a lista de todos os objetos de PromocaoProduto inativos
	 * 
	 * @return List<PromocaoProduto>
	 */
	public List<PromocaoProduto> findAllInativas() {
		return getRepository().findAllInativas();
	}
	
	public List<PromocaoProduto> findPromocoesParaInativar() {
		return getRepository().findPromocoesParaInativar();
	}

	// Getters e setters
	@Override
	protected PromocaoProdutoRepository getRepository() {
		return getInjector().getInstance(PromocaoProdutoRepository.class);
	}

	public PromocaoProduto getPromocaoProduto() {
		return promocaoProduto;
	}

	public void setPromocaoProduto(PromocaoProduto promocaoProduto) {
		this.promocaoProduto = promocaoProduto;
	}

	/**
	 * When horariosDiferenciados is off, the promotion counts as active at any time; otherwise
	 * today's weekday flag and the hour window must both hold, using the default time zone's
	 * clock.
	 */
	public boolean isPromocaoPeriodo(final PromocaoProduto p) {

		// se não usar a opção de horários de vigencia retorna que a data está
		// correta
		if (!p.getHorariosDiferenciados())
			return true;

		// Pega a data atual
		Calendar cal = Calendar.getInstance();

		// Pega o dia de hoje
		int day = cal.get(Calendar.DAY_OF_WEEK);

		// Caso esteja dentro dos horários permitidos devolve como true
		switch (day) {
		case Calendar.SUNDAY:
			if (p.getDomingo() && isHorarioAtivo(cal, p)) {
				return true;
			} else {
				return false;
			}
		case Calendar.MONDAY:
			if (p.getSegundaFeira() && isHorarioAtivo(cal, p)) {
				return true;
			} else {
				return false;
			}
		case Calendar.TUESDAY:
			if (p.getTercaFeira() && isHorarioAtivo(cal, p)) {
				return true;
			} else {
				return false;
			}
		case Calendar.WEDNESDAY:
			if (p.getQuartaFeira() && isHorarioAtivo(cal, p)) {
				return true;
			} else {
				return false;
			}
		case Calendar.THURSDAY:
			if (p.getQuintaFeira() && isHorarioAtivo(cal, p)) {
				return true;
			} else {
				return false;
			}
		case Calendar.FRIDAY:
			if (p.getSextaFeira() && isHorarioAtivo(cal, p)) {
				return true;
			} else {
				return false;
			}
		case Calendar.SATURDAY:
			if (p.getSabado() && isHorarioAtivo(cal, p)) {
				return true;
			} else {
				return false;
			}
		default:
			return false;
		}

	}

	/**
	 * Valida se a promo está no horário de produto ativo
	 * 
	 * @param cal
	 * @param p
	 * @return
	 */
	public boolean isHorarioAtivo(final Calendar cal, final PromocaoProduto p) {

		boolean ativo = true;

		// Only both hours null means no window; a single null or empty bound leaves that side
		// open.
		if (p.getInicioHorario() == null && p.getTerminoHorario() == null) {
			return true;
		}

		if (StringUtils.isNotEmpty(p.getInicioHorario())) {
			// Hours are read as "HH:mm" parts; a value without a colon or with non-digit parts
			// throws here.
			final String[] inicio = p.getInicioHorario().split(":");
			if (Integer.parseInt(inicio[0]) > cal.get(Calendar.HOUR_OF_DAY)) {
				ativo = false;
			}
			// Bounds are inclusive to the minute: with inicio "08:30", 08:30 is active and 08:29
			// is not.
			if (Integer.parseInt(inicio[0]) == cal.get(Calendar.HOUR_OF_DAY) && Integer.parseInt(inicio[1]) > cal.get(Calendar.MINUTE)) {
				ativo = false;
			}
		}

		if (StringUtils.isNotEmpty(p.getTerminoHorario())) {
			final String[] termino = p.getTerminoHorario().split(":");
			if (Integer.parseInt(termino[0]) < cal.get(Calendar.HOUR_OF_DAY)) {
				ativo = false;
			}
			// With termino "18:00", 18:00 is still active and 18:01 is not; a window crossing
			// midnight, such as 22:00 to 02:00, is never active.
			if (Integer.parseInt(termino[0]) == cal.get(Calendar.HOUR_OF_DAY) && Integer.parseInt(termino[1]) < cal.get(Calendar.MINUTE)) {
				ativo = false;
			}
		}

		return ativo;

	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(promocaoProduto);
	}
	
	/**
	 * Validates the current promotion; each failure shows a notification and returns
	 * CANCEL_STATUS, stopping at the first error.
	 */
	public IStatus validaDataPromocao() {
		
		if (getPromocaoProduto().getInicioVigencia() == null || getPromocaoProduto().getTerminoVigencia() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "A data de vigência deve ser preenchida");
			return Status.CANCEL_STATUS;
		}
		
		// Dates on today are allowed even if their time of day has already passed, because the
		// same-day check comes first.
		if (!DateUtils.isSameDay(getPromocaoProduto().getInicioVigencia(), new Date()) && getPromocaoProduto().getInicioVigencia().before(new Date())) {
			NotifierHelper.notifyErro("Ocorreu um erro", "A data de início de vigência não pode ser anterior a data atual");
			return Status.CANCEL_STATUS;
		}

		if (!DateUtils.isSameDay(getPromocaoProduto().getTerminoVigencia(), new Date()) && getPromocaoProduto().getTerminoVigencia().before(new Date())) {
			NotifierHelper.notifyErro("Ocorreu um erro", "A data de término de vigência não pode ser anterior a data atual");
			return Status.CANCEL_STATUS;
		}
		
		if (!DateUtils.isSameDay(getPromocaoProduto().getInicioVigencia(), getPromocaoProduto().getTerminoVigencia()) && getPromocaoProduto().getInicioVigencia().after(getPromocaoProduto().getTerminoVigencia())) {
			NotifierHelper.notifyErro("Ocorreu um erro", "A data de início de vigência não pode ser posterior a data de término");
			return Status.CANCEL_STATUS;
		}
		
		// Hours are compared only when start and end fall on the same day, and as strings, so they
		// must share a zero-padded "HH:mm" form: "09:00" < "10:00" holds, but "9:00" > "10:00".
		if (DateUtils.isSameDay(getPromocaoProduto().getInicioVigencia(), getPromocaoProduto().getTerminoVigencia())) {
			if (getPromocaoProduto().getHorariosDiferenciados()) {
				if (getPromocaoProduto().getInicioHorario() != null && getPromocaoProduto().getTerminoHorario() != null) {
					if (getPromocaoProduto().getInicioHorario().compareTo(getPromocaoProduto().getTerminoHorario()) > 0) {
						NotifierHelper.notifyErro("Ocorreu um erro", "O horário de início de vigência não pode ser posterior ao horario de término de vigência");
						return Status.CANCEL_STATUS;
					}
				}
			}
		}
		
		return Status.OK_STATUS;
	}

}
