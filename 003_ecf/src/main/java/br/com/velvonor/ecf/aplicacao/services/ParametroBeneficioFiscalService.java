/*
 * Service for tax-benefit parameters. It finds them by id, by code, by validity date or by the
 * logged-in company's state, and answers whether a benefit code is allowed for a given ICMS CST.
 * The optimized state query feeds both getMapCodigoBeneficio and getCodigos, which read the same
 * positional elements of its Object[] rows. The one held parametro is used only by isDirty and its
 * accessors.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscalRepository;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParametroBeneficioFiscalService extends VelvonorService<ParametroBeneficioFiscal> {

    /**
     * Read only by isDirty and the getter; nothing in this class persists it.
     */
    protected ParametroBeneficioFiscal parametroBeneficioFiscal;

    public ParametroBeneficioFiscal find(final Long id) {
	return getRepository().find(id);
    }

    public List<ParametroBeneficioFiscal> findAll() {
	return getRepository().findAll();
    }

    public ParametroBeneficioFiscal getParametroByCodigo(final String beneficio) {
	return getRepository().getParametroByCodigo(beneficio);
    }

    public BigDecimal getUltimaVersaoParametro() {
	return getRepository().getUltimaVersaoParametro();
    }

    /**
     * Looks up the benefit by code on each call, then returns the flag whose name matches the
     * CST's code, so "41" returns isCstIcms41(). A code outside the listed ones, a benefit that is
     * not found or a null cst gives false. A null cst.getCodigo() makes the string switch throw
     * NullPointerException.
     */
    public boolean isPermitidoBeneficioForCstIcms(final String beneficio, final CST cst) {
	ParametroBeneficioFiscal parametro = getParametroByCodigo(beneficio);

	if (parametro != null && cst != null) {
	    switch (cst.getCodigo()) {
	    case "00":
		return parametro.isCstIcms00();
	    case "10":
		return parametro.isCstIcms10();
	    case "20":
		return parametro.isCstIcms20();
	    case "30":
		return parametro.isCstIcms30();
	    case "40":
		return parametro.isCstIcms40();
	    case "41":
		return parametro.isCstIcms41();
	    case "50":
		return parametro.isCstIcms50();
	    case "51":
		return parametro.isCstIcms51();
	    case "60":
		return parametro.isCstIcms60();
	    case "70":
		return parametro.isCstIcms70();
	    case "90":
		return parametro.isCstIcms90();
	    default:
		return false;
	    }
	}
	return false;
    }

    public ParametroBeneficioFiscal findBeneficioFiscalVigencia(final ParametroBeneficioFiscal beneficioFiscal, final Date vigencia) {
	return getRepository().findBeneficioFiscalVigencia(beneficioFiscal, vigencia);
    }

    public List<ParametroBeneficioFiscal> findAllBeneficiosFiscaisByEstado() {
	// Both state queries take the state from the logged-in company at call time.
	return getRepository().findAllBeneficiosFiscaisByEstado(EmpresaHelper.getEstadoEmpresaLogada());
    }

    public List<ParametroBeneficioFiscal> findAllVigenteByEstadoLogado() {
	return getRepository().findAllVigenteByEstado(EmpresaHelper.getEstadoEmpresaLogada());
    }

    public List<ParametroBeneficioFiscal> findAllVigenteByEstadoLogadoOptimized() {
	return getRepository().findAllVigenteByEstadoOptimized(EmpresaHelper.getEstadoEmpresaLogada());
    }

    @Override
    protected ParametroBeneficioFiscalRepository getRepository() {
	return getInjector().getInstance(ParametroBeneficioFiscalRepository.class);
    }

    /**
     * Each row is cast to Object[]. Element 1 as a string becomes the key and element 0, parsed as
     * a Long, the value; a repeated key keeps the last value seen.
     */
    public Map<String, Long> getMapCodigoBeneficio() {
	final Map<String, Long> codigoDescricao = new HashMap<String, Long>();
	for (final Object beneficio : findAllVigenteByEstadoLogadoOptimized()) {
	    final Object[] obj = (Object[]) beneficio;
	    codigoDescricao.put(obj[1].toString(), Long.parseLong(obj[0].toString()));
	}
	return codigoDescricao;
    }

    /**
     * Collects element 1 of each row as a string, in list order, into an array sized to the list.
     * Unlike the map keys, repeats are kept here.
     */
    public String[] getCodigos() {
	final List<String> codigosBeneficio = Lists.newArrayList();
	for (final Object beneficio : findAllVigenteByEstadoLogadoOptimized()) {
	    final Object[] obj = (Object[]) beneficio;
	    codigosBeneficio.add(obj[1].toString());
	}
	return codigosBeneficio.toArray(new String[codigosBeneficio.size()]);
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(parametroBeneficioFiscal);
    }

    public ParametroBeneficioFiscal getParametroBeneficioFiscal() {
	return parametroBeneficioFiscal;
    }

    public void setParametroBeneficioFiscal(final ParametroBeneficioFiscal parametroBeneficioFiscal) {
	this.parametroBeneficioFiscal = parametroBeneficioFiscal;
    }

}
