/*
 * Wraps the CupomFiscalRepository, fetched from the injector on every call, with lookups by id,
 * period, status, delivery and environment. It saves either a coupon passed in or the one held in
 * the cupomFiscal field. The no-argument salvar and isDirty both work on that held field, so
 * setCupomFiscal must be called first.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscalRepository;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;

import java.util.Date;
import java.util.List;

public class CupomFiscalService extends VelvonorService<CupomFiscal> {

	/**
	 * Coupon being edited; salvar() and isDirty() read it, and it stays null until setCupomFiscal
	 * is called.
	 */
	protected CupomFiscal cupomFiscal;
	
	public void salvar(){
		getRepository().saveOrUpdate(cupomFiscal);
	}
	
	public void salvar(CupomFiscal cupomFiscal){
		getRepository().saveOrUpdate(cupomFiscal);
	}
	
	public CupomFiscal findCupomFiscal(Long id){
		return getRepository().getCupomFiscal(id);
	}
	
	public List<CupomFiscal> findAll(){
		return getRepository().findAll();
	}
	
	public List<CupomFiscal> findCuponsFiscaisPeriodoStatus(Date dataInicial, Date dataFinal, String status){
		return getRepository().findCuponsFiscaisPeriodoStatus(dataInicial, dataFinal, status);
	}
	
	public List<CupomFiscal> findCuponsFiscaisPeriodo(Date dataInicial, Date dataFinal){
		return getRepository().findCuponsFiscaisPeriodo(dataInicial, dataFinal);
	}
	
	public List<CupomFiscal> findCuponsPorPeriodoOptimized(Date dataInicial, Date dataFinal, String status) {
		return getRepository().findCuponsPorPeriodoOptimized(dataInicial, dataFinal, status);
	}
	
	/**
	 * The environment is not a parameter here: it comes from the logged-in company's preferences,
	 * so the result follows whichever SAT environment that company is set to, and those
	 * preferences must be available.
	 */
	public CupomFiscal getUltimoCupomEmitido(){
		return getRepository().getUltimoCupomEmitido(PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT());
	}
	
	public Long getUltimoNumeroCupomFiscal(AmbienteCupomFiscalEnum ambiente){
		return getRepository().getUltimoNumeroCupomFiscal(ambiente);
	}
	
	@Override
	protected CupomFiscalRepository getRepository(){
		return getInjector().getInstance(CupomFiscalRepository.class);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(cupomFiscal);
	}
	
	/**
	 * Getters and setters.
	 */
	
	public CupomFiscal getCupomFiscal() {
		return cupomFiscal;
	}

	public void setCupomFiscal(CupomFiscal cupomFiscal) {
		this.cupomFiscal = cupomFiscal;
	}

	public CupomFiscal findByDelivery(Delivery delivery) {
		return getRepository().findByDelivery(delivery);
	}

}
