package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;

//TODO: A implementar quando necessário
public class RegistroC860 extends Registro {
	
	/**
	 * Unimplemented: returns null instead of a line, so callers must not emit this record.
	 */
	@Override
	public String getLinha() {
		
		return null;
	}

}
