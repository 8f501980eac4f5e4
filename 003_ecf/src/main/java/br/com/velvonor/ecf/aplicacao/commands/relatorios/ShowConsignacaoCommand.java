/*
 * Prints the document for the single Consignacao passed to the constructor, choosing between an A4
 * layout and a narrow receipt layout. When automatic printing is on, execute first applies the
 * logged company's print settings and then picks the template. getParametros supplies the record
 * id, a client address sentence and the footer values.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowConsignacaoCommand extends VelvonorReportCommand {

	private Consignacao consignacao;
	/**
	 * Must be set through setImprimirA4 before execute runs. It is false by default, which leads
	 * to the receipt-width templates.
	 */
	private boolean imprimirA4;
	
	public ShowConsignacaoCommand(Consignacao consignacao){
		this.consignacao = consignacao; 
	}
	
	
	public Object execute(ExecutionEvent event) throws ExecutionException {

		if (isImprimirAutomaticamente()) {
			setImpressoraPersonalizada(true);
			setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberTermoCondicional());

			// The print group is replaced only when the company has one configured for this
			// document; otherwise no group is set here.
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoTermoCondicional() != null) {
				setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoTermoCondicional());
			}
		}

		if(imprimirA4){
			gerarRelatorio(Relatorios.ITEM_CONSIGNACAO);
		}else if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraTermoCondicional().equals(TipoImpressoraEnum.IMPRESSAO_80MM)){
			
			// Reached when A4 is off. IMPRESSAO_80MM selects the 80 mm template and any other
			// printer type falls to the 58 mm one. Both use the left margin configured for this
			// document and pass null as the last argument.
			gerarRelatorioJrxml(Relatorios.CONDICIONAL_80MM,
					ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftTermoCondicional(), null);
			
		}else{
			
			gerarRelatorioJrxml(Relatorios.CONDICIONAL_58MM,
					ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftTermoCondicional(), null);
		}
		
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		
		Map<String, Object> param = new HashMap<String,Object>();
		
		param.put("CONSIGNACAO", consignacao.getId());
		param.put("endereco", getEnderecoCliente());
		
		param.putAll(getParametrosRodape());
		
		return param;
	}

	public boolean isImprimirA4() {
		return imprimirA4;
	}

	public void setImprimirA4(boolean imprimirA4) {
		this.imprimirA4 = imprimirA4;
	}

	/**
	 * Builds text that starts with "residente no endereço ". The parts come from the address
	 * stored on the consignment when it has one, and from the client record otherwise.
	 */
	private String getEnderecoCliente(){
		
		StringBuilder endereco = new StringBuilder();
		endereco.append("residente no endereço ");
		if (consignacao.getEnderecoCliente() != null) {
			// The complement is appended right after the number with no separator, and a null
			// complement adds nothing. The result reads: prefix, number plus complement, ", ",
			// district, ", ", then getMunicipioSiglaEstado().
			endereco.append(consignacao.getEnderecoCliente().getEnderecoNumero()
					+ (consignacao.getEnderecoCliente().getComplemento() != null ?  consignacao.getEnderecoCliente().getComplemento() : ""));
			endereco.append(", " + consignacao.getEnderecoCliente().getBairro() + ", ");
			endereco.append(consignacao.getEnderecoCliente().getMunicipio().getMunicipioSiglaEstado());
		}else{
			endereco.append(consignacao.getCliente().getEnderecoNumero()
					+ (consignacao.getCliente().getComplemento() != null ?  consignacao.getCliente().getComplemento() : ""));
			endereco.append(", " + consignacao.getCliente().getBairro() + ", ");
			endereco.append(consignacao.getCliente().getMunicipio().getMunicipioSiglaEstado());
		}
		
		return endereco.toString();
	}
	
	
	

}
