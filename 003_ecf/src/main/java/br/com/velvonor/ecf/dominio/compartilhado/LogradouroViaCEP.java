/*
 * Holds one CEP lookup reply deserialized from JSON and copies it into the record that asked for
 * it. Validity comes from the erro flag and the cep field. The subclass LogradouroPostmon swaps in
 * its own city, UF and IBGE accessors, which getMunicipio and getEnderecoCompleto read. Each
 * setLogradouro method overwrites the CEP digits, street and district, keeps the record's
 * complement when the reply has none, and resolves the municipality through MunicipioService; the
 * manifest method is the exception and writes a single text address instead.
 */
package br.com.velvonor.ecf.dominio.compartilhado;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.contador.Contador;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCte;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacaoLotacao;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Endereço de um CEP na resposta JSON do ViaCEP (cep, logradouro, complemento, bairro,
 * localidade, uf, ibge; "erro" quando o CEP não existe), copiado para o cadastro que pediu a
 * busca: CEP, endereço, bairro, complemento (quando vier) e município (pelo código IBGE ou pelo
 * nome e UF).
 */
public class LogradouroViaCEP implements IBuscaCEP {

	private static Logger log = Logger.getLogger(LogradouroViaCEP.class);

	/**
	 * Protected so LogradouroPostmon, whose reply uses the same names for these four fields, reads
	 * them directly.
	 */
	protected String cep;
	protected String logradouro;
	protected String complemento;
	protected String bairro;
	private String localidade;
	private String uf;
	private String ibge;
	/**
	 * Null when the reply has no erro key, which counts as found.
	 */
	private Boolean erro;

	@Override
	public boolean isCepValido() {
		// A reply with erro true or without a CEP is rejected even when other fields came back.
		return !Boolean.TRUE.equals(erro) && StringUtils.isNotBlank(cep);
	}

	protected String getCidade() {
		return localidade;
	}

	protected String getUf() {
		return uf;
	}

	protected String getCodigoIbge() {
		return ibge;
	}

	/**
	 * A null CEP stays null without reaching FormatterHelper.
	 */
	protected String getCepNumeros() {
		return cep == null ? null : FormatterHelper.onlyNumber(cep);
	}

	/** O município do CEP cadastrado no sistema; null se não encontrado. */
	protected Municipio getMunicipio() {
		// A new service on each call, so every setLogradouro call runs the lookup again.
		MunicipioService service = new MunicipioService();
		try {
			// isNumeric is false for a null or empty code, so those go straight to the name
			// search. The service is called twice here, once to test and once to return.
			if (StringUtils.isNumeric(getCodigoIbge()) && service.getByCodigoIBGE(getCodigoIbge()) != null) {
				return service.getByCodigoIBGE(getCodigoIbge());
			}
		} catch (RuntimeException e) {
			// A lookup failure only logs, then the name and UF search runs.
			log.warn("Município " + getCodigoIbge() + " do CEP " + cep + " não encontrado pelo código IBGE: " + e.getMessage());
		}
		try {
			// Both city and UF must be non-blank; otherwise, or if this search fails too, the
			// result is null.
			if (StringUtils.isNoneBlank(getCidade(), getUf())) {
				return service.getByCidadeEstadoSigla(getCidade(), getUf());
			}
		} catch (RuntimeException e) {
			log.warn("Município " + getCidade() + "/" + getUf() + " do CEP " + cep + " não encontrado: " + e.getMessage());
		}
		return null;
	}

	private String getComplementoOu(String atual) {
		// A user-typed complement survives a reply whose complement is blank.
		return StringUtils.isNotBlank(complemento) ? complemento : atual;
	}

	/** "Rua X, Bairro - Cidade/UF", para os campos de endereço em texto livre. */
	protected String getEnderecoCompleto() {
		// Separators go in only after earlier text: Rua A, Centro, Recife and PE give Rua A,
		// Centro - Recife/PE; with no street the result is Centro - Recife/PE; a city without UF
		// ends in a slash, as Recife/.
		StringBuilder texto = new StringBuilder(StringUtils.defaultString(logradouro));
		if (StringUtils.isNotBlank(bairro)) {
			texto.append(texto.length() > 0 ? ", " : "").append(bairro);
		}
		if (StringUtils.isNotBlank(getCidade())) {
			texto.append(texto.length() > 0 ? " - " : "").append(getCidade()).append('/').append(StringUtils.defaultString(getUf()));
		}
		return texto.toString();
	}

	@Override
	public void setLogradouroClienteFornecedor(ClienteFornecedor cliente) {
		// Street and district are set even when the reply left them null, clearing what the record
		// had; the municipality becomes null when neither search finds it.
		cliente.setCep(getCepNumeros());
		cliente.setEndereco(logradouro);
		cliente.setBairro(bairro);
		cliente.setComplemento(getComplementoOu(cliente.getComplemento()));
		cliente.setMunicipio(getMunicipio());
	}

	@Override
	public void setLogradouroEmpresa(Empresa empresa) {
		empresa.setCep(getCepNumeros());
		empresa.setEndereco(logradouro);
		empresa.setBairro(bairro);
		empresa.setComplemento(getComplementoOu(empresa.getComplemento()));
		empresa.setMunicipio(getMunicipio());
	}

	@Override
	public void setLogradouroFuncionario(Funcionario funcionario) {
		funcionario.setCep(getCepNumeros());
		funcionario.setEndereco(logradouro);
		funcionario.setBairro(bairro);
		funcionario.setComplemento(getComplementoOu(funcionario.getComplemento()));
		// Funcionario and Entregador take the municipality through setMunicipioAutoComplete and
		// Delivery through setCidade; the other records use setMunicipio.
		funcionario.setMunicipioAutoComplete(getMunicipio());
	}

	@Override
	public void setLogradouroMotorista(Motorista motorista) {
		motorista.setCep(getCepNumeros());
		motorista.setEndereco(logradouro);
		motorista.setBairro(bairro);
		motorista.setComplemento(getComplementoOu(motorista.getComplemento()));
		motorista.setMunicipio(getMunicipio());
	}

	@Override
	public void setLogradouroTerceiro(TerceiroCte terceiro) {
		terceiro.setCep(getCepNumeros());
		terceiro.setEndereco(logradouro);
		terceiro.setBairro(bairro);
		terceiro.setComplemento(getComplementoOu(terceiro.getComplemento()));
		terceiro.setMunicipio(getMunicipio());
	}

	@Override
	public void setLogradouroTransportador(Transportador transportador) {
		transportador.setCep(getCepNumeros());
		transportador.setEndereco(logradouro);
		transportador.setBairro(bairro);
		transportador.setComplemento(getComplementoOu(transportador.getComplemento()));
		transportador.setMunicipio(getMunicipio());
	}

	@Override
	public void setLogradouroContador(Contador contador) {
		contador.setCep(getCepNumeros());
		contador.setEndereco(logradouro);
		contador.setBairro(bairro);
		contador.setComplemento(getComplementoOu(contador.getComplemento()));
		contador.setMunicipio(getMunicipio());
	}

	@Override
	public void setLogradouroEntregador(Entregador entregador) {
		entregador.setCep(getCepNumeros());
		entregador.setEndereco(logradouro);
		entregador.setBairro(bairro);
		entregador.setComplemento(getComplementoOu(entregador.getComplemento()));
		entregador.setMunicipioAutoComplete(getMunicipio());
	}

	@Override
	public void setLogradouroOutroEndereco(Endereco endereco) {
		endereco.setCep(getCepNumeros());
		endereco.setEndereco(logradouro);
		endereco.setBairro(bairro);
		endereco.setComplemento(getComplementoOu(endereco.getComplemento()));
		endereco.setMunicipio(getMunicipio());
	}

	@Override
	public void setLogradouroDelivery(Delivery delivery) {
		delivery.setCep(getCepNumeros());
		delivery.setEndereco(logradouro);
		delivery.setBairro(bairro);
		delivery.setComplemento(getComplementoOu(delivery.getComplemento()));
		delivery.setCidade(getMunicipio());
	}

	/** Preenche o CEP e o endereço do local de carregamento (saidaFora) ou de descarregamento. */
	@Override
	public void setLogradouroManifestoLotacao(InformacaoLotacao informacaoLotacao, boolean saidaFora) {
		// No municipality lookup here: only the CEP digits and the one-line address from
		// getEnderecoCompleto are stored, on the loading side when saidaFora is true.
		if (saidaFora) {
			informacaoLotacao.setCepLocalCarregamento(getCepNumeros());
			informacaoLotacao.setEnderecoCarregamento(getEnderecoCompleto());
		} else {
			informacaoLotacao.setCepLocalDescarregamento(getCepNumeros());
			informacaoLotacao.setEnderecoDescarregamento(getEnderecoCompleto());
		}
	}
}
