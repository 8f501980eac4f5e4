/*
 * Holds a customer record from ProVendas and reconciles it with a linked ClienteFornecedor from
 * the ECF side. A caller links the ECF record with setClienteEcf and calls
 * verificarDivergenciasCliente to fill divergenciasCliente with one entry per differing field. It
 * then reads that list and may pass a label and a chosen value to setDivergencia, which writes the
 * value onto the linked ECF record. Every comparison first runs both sides through defaultValue.
 * Apart from clienteEcf, the fields have only getters here.
 */
package br.com.velvonor.ecf.dominio.modelo.proVendas.cliente;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.utils.Trio;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class ClienteProVendas {

	private Long codigo;
	private String nome;
	private String fantasia;
	private String cpf_cnpj;
	private String ie_rg;
	private String observacao;
	private String cep;
	private String endereco;
	private String bairro;
	private String numero;
	private String complemento;
	private String telefone;
	private String telefone2;
	private String contato;
	private String email;
	private MunicipioProVendas municipio;
	private Long tipo;
	private String referencia;
	private ClienteFornecedor clienteEcf;
	/**
	 * Each entry holds the field label, the ECF value and the ProVendas value, in that order. The
	 * labels are also the keys that setDivergencia accepts.
	 */
	private List<Trio<String, String, String>> divergenciasCliente = Lists.newArrayList();

	public Long getCodigo() {
		return codigo;
	}

	public String getNome() {
		return nome;
	}

	public String getFantasia() {
		return fantasia;
	}

	public String getCpf_cnpj() {
		return cpf_cnpj;
	}

	public String getIe_rg() {
		return ie_rg;
	}

	public String getObservacao() {
		return observacao;
	}

	public String getCep() {
		return cep;
	}

	public String getEndereco() {
		return endereco;
	}

	public String getBairro() {
		return bairro;
	}

	public String getNumero() {
		return numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public String getTelefone() {
		return telefone;
	}

	public String getTelefone2() {
		return telefone2;
	}

	public String getContato() {
		return contato;
	}

	public String getEmail() {
		return email;
	}

	public MunicipioProVendas getMunicipio() {
		return municipio;
	}

	public Long getTipo() {
		return tipo;
	}

	public String getReferencia() {
		return referencia;
	}

	public ClienteFornecedor getClienteEcf() {
		return clienteEcf;
	}

	public void setClienteEcf(ClienteFornecedor clienteEcf) {
		this.clienteEcf = clienteEcf;
	}

	/**
	 * Returns the live list, not a copy. Because verificarDivergenciasCliente replaces the list, a
	 * reference taken before that call keeps the old entries.
	 */
	public List<Trio<String, String, String>> getDivergenciasCliente() {
		return divergenciasCliente;
	}

	/**
	 * Blank means null, empty or whitespace only, so a numero of "  " makes the client incomplete.
	 * The municipio only has to be non-null.
	 */
	public boolean isClienteCompleto() {
		if (!StringUtils.isBlank(getNome()) && !StringUtils.isBlank(getNumero()) && !StringUtils.isBlank(getEndereco()) && !StringUtils.isBlank(getBairro())
				&& getMunicipio() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Starts from a fresh empty list on each call, so entries never pile up across calls. With no
	 * linked ECF record the list stays empty.
	 */
	public void verificarDivergenciasCliente() {
		divergenciasCliente = Lists.newArrayList();
		if (this.getClienteEcf() != null) {
			// A CPF/CNPJ difference is skipped only when the ECF value, after defaultValue, is an
			// all-zero string of 11 or 14 characters and the ProVendas value is empty. For
			// example, a null ProVendas value against such an all-zero ECF value adds nothing.
			if (!defaultValue(this.getClienteEcf().getCpfCnpj())
					.equals(defaultValue(this.getCpf_cnpj())))
				if (!(defaultValue(this.getClienteEcf().getCpfCnpj()).equals("00000000000") || defaultValue(this.getClienteEcf().getCpfCnpj()).equals("00000000000000")) || !defaultValue(this.getCpf_cnpj()).isEmpty())
					divergenciasCliente.add(new Trio<String, String, String>("CPF/CNPJ",
							defaultValue(this.getClienteEcf().getCpfCnpj()), defaultValue(this.getCpf_cnpj())));
			// tipo 0 is labeled Pessoa Jurídica on the ProVendas side and tipo 1 Pessoa Física.
			// Any ECF tipoRegistro other than the matching letter is reported, with the ECF side
			// labeled as the opposite type. These label strings must match the one setDivergencia
			// checks.
			if (this.getTipo().toString().equals("0") && !this.getClienteEcf().getTipoRegistro().equals("J")) {
				divergenciasCliente.add(new Trio<String, String, String>("TIPO REGISTRO", "Pessoa Fis\u00edca", "Pessoa Jur\u00eddica"));
			}
			if (this.getTipo().toString().equals("1") && !this.getClienteEcf().getTipoRegistro().equals("F")) {
				divergenciasCliente.add(new Trio<String, String, String>("TIPO REGISTRO", "Pessoa Jur\u00eddica", "Pessoa Fis\u00edca"));
			}
			// For tipo 0, fantasia is compared with the ECF nome fantasia and nome with the razão
			// social. For any other tipo, the ProVendas nome is compared with the ECF nome
			// fantasia under the label NOME.
			if (this.getTipo().compareTo(Long.valueOf(0L)) == 0) {
				if (!defaultValue(this.getClienteEcf().getNomeFantasia()).equals(defaultValue(this.getFantasia()))) {
					divergenciasCliente.add(new Trio<String, String, String>("NOME FANTASIA", defaultValue(this.getClienteEcf().getNomeFantasia()), defaultValue(this.getFantasia())));
				}
				if (!defaultValue(this.getClienteEcf().getRazaoSocial()).equals(defaultValue(this.getNome()))) {
					divergenciasCliente.add(new Trio<String, String, String>("RAZÃO SOCIAL", defaultValue(this.getClienteEcf().getRazaoSocial()),
							defaultValue(this.getNome())));
				}
			} else {
				if (!defaultValue(this.getClienteEcf().getNomeFantasia()).equals(defaultValue(this.getNome()))) {
					divergenciasCliente.add(new Trio<String, String, String>("NOME", defaultValue(this.getClienteEcf().getNomeFantasia()), defaultValue(this.getNome())));
				}
			}
			// The remaining fields pair one to one, except that telefone2 is compared with the ECF
			// celular and contato with nomeContato.
			if (!defaultValue(this.getClienteEcf().getBairro()).equals(defaultValue(this.getBairro()))) {
				divergenciasCliente.add(new Trio<String, String, String>("BAIRRO", defaultValue(this.getClienteEcf().getBairro()), defaultValue(this.getBairro())));
			}
			if (!defaultValue(this.getClienteEcf().getCep()).equals(defaultValue(this.getCep()))) {
				divergenciasCliente.add(new Trio<String, String, String>("CEP", defaultValue(this.getClienteEcf().getCep()), defaultValue(this.getCep())));
			}
			if (!defaultValue(this.getClienteEcf().getEndereco()).equals(defaultValue(this.getEndereco()))) {
				divergenciasCliente.add(new Trio<String, String, String>("ENDEREÇO", defaultValue(this.getClienteEcf().getEndereco()), defaultValue(this.getEndereco())));
			}
			if (!defaultValue(this.getClienteEcf().getNumero()).equals(defaultValue(this.getNumero()))) {
				divergenciasCliente.add(new Trio<String, String, String>("NUMERO", defaultValue(this.getClienteEcf().getNumero()), defaultValue(this.getNumero())));
			}
			if (!defaultValue(this.getClienteEcf().getTelefone()).equals(defaultValue(this.getTelefone()))) {
				divergenciasCliente.add(new Trio<String, String, String>("TELEFONE", defaultValue(this.getClienteEcf().getTelefone()), defaultValue(this.getTelefone())));
			}
			if (!defaultValue(this.getClienteEcf().getCelular()).equals(defaultValue(this.getTelefone2()))) {
				divergenciasCliente.add(new Trio<String, String, String>("CELULAR", defaultValue(this.getClienteEcf().getCelular()), defaultValue(this.getTelefone2())));
			}
			if (!defaultValue(this.getClienteEcf().getNomeContato()).equals(defaultValue(this.getContato()))) {
				divergenciasCliente.add(new Trio<String, String, String>("CONTATO", defaultValue(this.getClienteEcf().getNomeContato()), defaultValue(this.getContato())));
			}
			if (!defaultValue(this.getClienteEcf().getEmail()).equals(defaultValue(this.getEmail()))) {
				divergenciasCliente.add(new Trio<String, String, String>("EMAIL", defaultValue(this.getClienteEcf().getEmail()), defaultValue(this.getEmail())));
			}
		}
	}

	/**
	 * tipo is one of the labels from divergenciasCliente. An unmatched label does nothing, and a
	 * null one throws NullPointerException from the string switch. A matched label needs a linked
	 * ECF record. NOME and NOME FANTASIA both write the ECF nome fantasia.
	 */
	public void setDivergencia(String tipo, String valor) {
		switch (tipo) {
		case "CPF/CNPJ":
			this.getClienteEcf().setCpfCnpj(valor);
			break;
		case "BAIRRO":
			this.getClienteEcf().setBairro(valor);
			break;
		case "CEP":
			this.getClienteEcf().setCep(valor);
			break;
		case "ENDEREÇO":
			this.getClienteEcf().setEndereco(valor);
			break;
		case "NUMERO":
			this.getClienteEcf().setNumero(valor);
			break;
		case "TELEFONE":
			this.getClienteEcf().setTelefone(valor);
			break;
		case "CELULAR":
			this.getClienteEcf().setCelular(valor);
			break;
		case "CONTATO":
			this.getClienteEcf().setNomeContato(valor);
			break;
		case "EMAIL":
			this.getClienteEcf().setEmail(valor);
			break;
		case "RAZÃO SOCIAL":
			this.getClienteEcf().setRazaoSocial(valor);
			break;
		case "NOME FANTASIA":
			this.getClienteEcf().setNomeFantasia(valor);
			break;
		case "NOME":
			this.getClienteEcf().setNomeFantasia(valor);
			break;
		case "TIPO REGISTRO":
			// Only the exact Pessoa Física label yields F; any other valor, including the Pessoa
			// Jurídica label, sets J.
			if (valor.equals("Pessoa Fis\u00edca"))
				this.getClienteEcf().setTipoRegistro("F");
			else
				this.getClienteEcf().setTipoRegistro("J");
		}
	}

	/**
	 * Null becomes an empty string and surrounding whitespace is trimmed, so null, empty and blank
	 * values compare equal. Only non-empty text goes through FormatterHelper.normalizarString.
	 */
	public static String defaultValue(String valor) {
		valor = ObjectUtils.defaultIfNull(valor, "");
		valor = valor.trim();
		if(StringUtils.isEmpty(valor)) {
			return valor;
		} else {
			return FormatterHelper.normalizarString(valor);
		}
	}
}
