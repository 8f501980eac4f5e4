/*
 * Turns one ClienteFornecedor into a participant line. Most getters guard against missing data by
 * returning an empty string or null. getLinha passes every field through
 * StringUtils.normalizeSpace and appends the fields in the record's fixed order.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.ClassId;
import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class Registro0150 extends Registro {

	private ClienteFornecedor participante;

	public Registro0150(ClienteFornecedor participante) {
		this.participante = participante;
	}

	public String getCodIdentificacao() {
		// A null participant gives an empty code here, but getLinha still needs a participant,
		// because getNome and the later getters dereference it directly.
		if (participante != null) {
			return ClassId.getId(participante, participante.getId());
		}
		return "";
	}

	public String getNome() {

		return participante.getNomeRazao();
	}

	public Long getCodigoPais() {
		// The country is reached through municipio, then estado, then pais. It is null when the
		// participant has no municipality.
		if (participante.getMunicipio() != null) {
			return participante.getMunicipio().getEstado().getPais().getId();
		}
		return null;
	}

	public String getCnpj() {
		// The document length decides its slot. With 14 characters it is written as the CNPJ, e.g.
		// "12345678000199", and the CPF is "". With 11 characters the reverse happens. Any other
		// length leaves both empty, and a missing document makes both null.
		if (participante.getCpfCnpj() != null) {
			return ((participante.getCpfCnpj().length() == 14) ? participante
					.getCpfCnpj() : "");
		}
		return null;
	}

	public String getCpf() {
		if (participante.getCpfCnpj() != null) {
			return (participante.getCpfCnpj().length() == 11 ? participante
					.getCpfCnpj() : "");
		}
		return null;
	}

	public String getInscricaoEstadual() {
		String inscricaoEstadual = null;
		if (participante.getInscricaoEstadual() != null) {
			inscricaoEstadual = participante.getInscricaoEstadual();
		}
		// "ISENTO", in any letter case, is written as an empty registration, just like a missing
		// one.
		return (inscricaoEstadual != null
				&& !inscricaoEstadual.equalsIgnoreCase("ISENTO") ? inscricaoEstadual
				: "");
	}

	public Long getCodigoMunicipio() {
		if (participante.getMunicipio() != null) {
			return participante.getMunicipio().getId();
		}
		return null;
	}

	public String getSuframa() {
		return "";
	}

	public String getEndereco() {
		if (participante.getEndereco() != null) {
			return participante.getEndereco();
		}
		
		return "";
	}

	public String getNumero() {
		if (participante.getNumero() != null) {
			return participante.getNumero();
		}
		return "";
	}

	public String getComplemento() {
		return "";
	}

	public String getBairro() {
		if (participante.getBairro() != null) {
			return participante.getBairro();
		}
		return "";
	}

	@Override
	public String getLinha() {

		append(getRegistro());
		append(getCodIdentificacao());
		append(StringUtils.normalizeSpace(getNome()));
		// Empty when the participant has no municipality, because getCodigoPais returns null
		// there.
		append(StringUtils.normalizeSpace(Objects.toString(getCodigoPais(), "")));
		append(StringUtils.normalizeSpace(getCnpj()));
		append(StringUtils.normalizeSpace(getCpf()));
		append(StringUtils.normalizeSpace(getInscricaoEstadual()));
		// The municipality code is padded to 7 characters with preencherZero. It is empty when
		// there is no municipality.
		append(StringUtils.normalizeSpace(getCodigoMunicipio() != null
				? preencherZero(getCodigoMunicipio().toString(), 7) : ""));

		append(StringUtils.normalizeSpace(getSuframa()));
		// The address is cut to 60 characters before whitespace is collapsed, so collapsing can
		// leave it shorter than 60.
		append(StringUtils.normalizeSpace(cortarInicioString(getEndereco(), 60)));
		append(StringUtils.normalizeSpace(getNumero()));
		append(StringUtils.normalizeSpace(getComplemento()));
		append(StringUtils.normalizeSpace(getBairro()));

		return getLinhaResultado().toString();
	}
}
