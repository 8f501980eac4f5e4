/*
 * Reads a weight from a serial-port scale described by the held Balanca entity, and saves, removes
 * and queries Balanca records through the repository. buscarPeso and testarBalanca each open a new
 * SerialPort on the entity's port and apply its baud rate, data bits, stop bits and parity. They
 * then call the reader that matches the entity's model up to twice and close the port through
 * fecharPorta. The serialPort field is shared: the solicitaPeso readers and fecharPorta use
 * whichever port was opened last, so they only work after one of those two methods has assigned
 * it. setBalanca must be called before saving, removing, reading or testing.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.balanca.Balanca;
import br.com.velvonor.ecf.dominio.modelo.balanca.BalancaRepository;
import br.com.velvonor.ecf.dominio.modelo.balanca.ModeloBalancaEnum;

import java.math.BigDecimal;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortTimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public class BalancaService extends VelvonorService<Balanca> {

	protected Balanca balanca;
	private SerialPort serialPort;
	/**
	 * Messages are logged under the Balanca class's category, not this service's.
	 */
	private Logger log = Logger.getLogger(Balanca.class);

	@Override
	protected BalancaRepository getRepository() {
		// The repository is fetched from the injector on every call; no instance is cached.
		return getInjector().getInstance(BalancaRepository.class);
	}

	public void salvar() {
		getRepository().saveOrUpdate(balanca);
	}
	
	public void remover() {
		getRepository().delete(balanca);
	}

	public List<Balanca> findAll() {
		return getRepository().findAll();
	}
	
	public List<Balanca> findAllDesativados() {
		return getRepository().findAllDesativados();
	}

	public Balanca find(Long id) {
		return getRepository().find(id);
	}

	/**
	 * Returns the repository's list rather than a boolean flag.
	 */
	public List<Balanca> temBalancaCadastrada() {
		return getRepository().temBalancaCadastrada();
	}

	public Balanca getBalanca() {
		return balanca;
	}

	public void setBalanca(Balanca balanca) {
		this.balanca = balanca;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(balanca);
	}

	/**
	 * Verifica se a balança está ativa, caso esteja devolve True
	 * 
	 * */
	public boolean verificaBalancaAtiva() {
		// The zero is overwritten at once. The result is true for any non-null weight, zero
		// included, and a model outside the six handled ones leaves the weight at zero, so it also
		// counts as active.
		BigDecimal peso = BigDecimal.ZERO;
		peso = buscarPeso();
		if (peso != null) {			
			return true;
		}
		return false;
	}

	public BigDecimal testarBalanca() {
		BigDecimal peso = BigDecimal.ZERO;

		// A new port object is never open, so opening is always tried here. A failure is only
		// logged; the open at the next check is tried again, and an exception there reaches the
		// catch blocks.
		serialPort = new SerialPort(balanca.getPort());
		if (!serialPort.isOpened()) {
			try {
				serialPort.openPort();
			} catch (SerialPortException e1) {
				log.info("Erro ao abrir porta da balança: " + e1.getMessage());
				e1.printStackTrace();
			}
		}

		try {
			if (serialPort.isOpened() || serialPort.openPort()) {
				log.info("Porta " + balanca.getPort() + " aberta com sucesso.");
				// Unlike buscarPeso, flow control is also switched off here.
				serialPort.setParams(balanca.getBaudRate().getBaudRate(), balanca.getDataBits().getDataBits(), balanca.getStopBits().getStopBits(), balanca.getParity().getValor(), false, false);
				serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
				log.info("Setado parametros: " + balanca.getBaudRate().getBaudRate() + " - " + balanca.getDataBits().getDataBits() + " - " + balanca.getStopBits().getStopBits() + " - " + balanca.getParity().getValor());

				// Only the reader for the matching model runs on each pass. A non-negative weight
				// ends the loop. A null or negative weight gets one more pass, and the value of
				// the last pass is returned, e.g. null then 1.250 gives 1.250.
				for (int tentativa = 0; tentativa < 2; tentativa++) {
					if (balanca.getModelo().equals(ModeloBalancaEnum.URANO)) {
						peso = solicitaPesoUrano();
					}
					if (balanca.getModelo().equals(ModeloBalancaEnum.TOLEDO)) {
						peso = solicitaPesoToledo();
					}
					if (balanca.getModelo().equals(ModeloBalancaEnum.FILIZOLA)) {
						peso = solicitaPesoFilizola();
					}
					if (balanca.getModelo().equals(ModeloBalancaEnum.URANOPOPS)) {
						peso = solicitaPesoUranoPopS();
					}
					if (balanca.getModelo().equals(ModeloBalancaEnum.URANOPOPZ)) {
						peso = solicitaPesoUranoPopZ();
					}
					if (balanca.getModelo().equals(ModeloBalancaEnum.ELGIN)) {
						peso = solicitaPesoElgin();
					}
					if (peso != null) {
						if (peso.compareTo(BigDecimal.ZERO) >= 0) {
							break;
						} else {
							continue;
						}
					}
				}
			}
			fecharPorta();
			return peso;
		} catch (SerialPortException e) {
			log.error("Houve um erro ao tentar se comunicar com a balança", e);
			e.printStackTrace();
			// Unlike buscarPeso, testing shows error dialogs to the user as well as logging.
			MessageHelper.openError("Erro ao testar balança", "Houve um erro ao tentar se comunicar com a balança");
			fecharPorta();
			return null;
		} catch (SerialPortTimeoutException e) {
			log.error("Timeout...Tempo de resposta se esgotou", e);
			MessageHelper.openErrorStatus("Erro ao testar balança", "Tempo de resposta se esgotou");
			fecharPorta();
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			// Any other exception, such as a parse or divide failure in a reader, also closes the
			// port and yields null.
			log.error("Deu merda e não sei o que foi", e);
			e.printStackTrace();
			fecharPorta();
			return null;
		}
	}

	public BigDecimal buscarPeso() {
		BigDecimal peso = BigDecimal.ZERO;

		// Returning here, before any port is created, keeps fecharPorta from acting on a port left
		// over from an earlier call.
		if (balanca == null) {
			return null;
		}

		serialPort = new SerialPort(balanca.getPort());
		if (!serialPort.isOpened()) {
			try {
				serialPort.openPort();
			} catch (SerialPortException e1) {
				log.info("Erro ao abrir porta da balança: " + e1.getMessage());
				e1.printStackTrace();
			}
		}

		try {
			if (serialPort.isOpened() || serialPort.openPort()) {
				log.info("Porta " + balanca.getPort() + " aberta com sucesso.");
				serialPort.setParams(balanca.getBaudRate().getBaudRate(), balanca.getDataBits().getDataBits(), balanca.getStopBits().getStopBits(), balanca.getParity().getValor(), false, false);
				log.info("Setado parametros: " + balanca.getBaudRate().getBaudRate() + " - " + balanca.getDataBits().getDataBits() + " - " + balanca.getStopBits().getStopBits() + " - " + balanca.getParity().getValor());

				// Até duas tentativas de leitura, parando no primeiro peso válido
				for (int tentativa = 0; tentativa < 2; tentativa++) {
					if (balanca.getModelo().equals(ModeloBalancaEnum.URANO)) {
						peso = solicitaPesoUrano();
					}
					if (balanca.getModelo().equals(ModeloBalancaEnum.TOLEDO)) {
						peso = solicitaPesoToledo();
					}
					if (balanca.getModelo().equals(ModeloBalancaEnum.FILIZOLA)) {
						peso = solicitaPesoFilizola();
					}
					if (balanca.getModelo().equals(ModeloBalancaEnum.URANOPOPS)) {
						peso = solicitaPesoUranoPopS();
					}
					if (balanca.getModelo().equals(ModeloBalancaEnum.URANOPOPZ)) {
						peso = solicitaPesoUranoPopZ();
					}
					if (balanca.getModelo().equals(ModeloBalancaEnum.ELGIN)) {
						peso = solicitaPesoElgin();
					}
					if (peso != null) {
						if (peso.compareTo(BigDecimal.ZERO) >= 0) {
							break;
						} else {
							continue;
						}
					}
				}
			}
			fecharPorta();
			return peso;
		} catch (SerialPortException e) {
			fecharPorta();
			log.error("Houve um erro ao tentar se comunicar com a balança");
			e.printStackTrace();
			return null;
		} catch (SerialPortTimeoutException e) {
			fecharPorta();
			log.error("Timeout...Tempo de resposta se esgotou");
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			fecharPorta();
			log.error(e.getMessage(), e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Waits up to 1000 ms for exactly 150 bytes; fewer raises SerialPortTimeoutException. The
	 * number is the text between the end of "PESO L:" (7 characters) and the next "kg". Empty text
	 * yields 0.000.
	 */
	protected BigDecimal solicitaPesoUranoPopS() throws SerialPortException, SerialPortTimeoutException {
		BigDecimal peso;
		if (serialPort.writeBytes(new byte[] { 0x04 })) {
			log.info("Solicitado peso, fazendo leitura...");
			String retorno = "";

			byte[] buffer = serialPort.readBytes(150, 1000);
			retorno = new String(buffer);

			int firstPosition = retorno.indexOf("PESO L:") + 7;
			int finalPosition = retorno.indexOf("kg", firstPosition);
			peso = BigDecimal.ZERO;
			retorno = retorno.substring(firstPosition, finalPosition).trim();
			if (retorno != null && !retorno.isEmpty()) {
				peso = new BigDecimal(retorno);
				log.info("Peso: " + peso);
			}
			// divide without a MathContext throws ArithmeticException when the quotient does not
			// terminate, and setScale(3) without rounding throws when more than three decimals
			// remain. For example, 1250 divided by 1000 is 1.25, which becomes 1.250.
			peso = peso.divide(new BigDecimal(balanca.getDivisorPeso().getDivisor()));
			return peso.setScale(3);
		}
		return null;
	}

	/**
	 * Waits up to 3000 ms for exactly 46 bytes. The number starts 11 characters after the "N0"
	 * marker and ends at the next " kg".
	 */
	protected BigDecimal solicitaPesoUranoPopZ() throws SerialPortException, SerialPortTimeoutException {
		BigDecimal peso;
		if (serialPort.writeBytes(new byte[] { 0x04 })) {
			log.info("Solicitado peso para balança Urano POP Z, fazendo leitura...");
			String retorno = "";

			byte[] buffer = serialPort.readBytes(46, 3000);
			retorno = new String(buffer);
			log.info("Retorno da balança: " + retorno);
			log.info("Iniciando conversão do retorno...");
			int firstPosition = retorno.indexOf("N0") + 11;
			int finalPosition = retorno.indexOf(" kg", firstPosition);
			peso = BigDecimal.ZERO;
			retorno = retorno.substring(firstPosition, finalPosition).trim();
			if (retorno != null && !retorno.isEmpty()) {
				log.info("Retorno tratado. Converter para BigDecimal ["+retorno.replace(",", ".")+"]");
				// A comma decimal separator is turned into a dot so BigDecimal can parse it.
				peso = new BigDecimal(retorno.replace(",", "."));
				log.info("Peso: " + peso);
			}
			peso = peso.divide(new BigDecimal(balanca.getDivisorPeso().getDivisor()));
			return peso.setScale(3);
		}
		return null;
	}

	protected BigDecimal solicitaPesoUrano() throws SerialPortException, SerialPortTimeoutException {
		BigDecimal peso;
		if (serialPort.writeBytes(new byte[] { 0x04 })) {
			log.info("Solicitado peso, fazendo leitura...");
			String retorno = "";

			byte[] buffer = serialPort.readBytes(46, 3000);
			retorno = new String(buffer);
			// The end is the last "g" anywhere in the buffer, not the first one after "PESO:".
			int firstPosition = retorno.indexOf("PESO:") + 5;
			int finalPosition = retorno.lastIndexOf("g");
			peso = BigDecimal.ZERO;
			retorno = retorno.substring(firstPosition, finalPosition).trim();
			if (retorno != null && !retorno.isEmpty()) {
				peso = new BigDecimal(retorno);
				log.info("Peso: " + peso);
			}
			peso = peso.divide(new BigDecimal(balanca.getDivisorPeso().getDivisor()));
			return peso.setScale(3);
		}
		return null;
	}

	/**
	 * Polls every 500 ms for about 5 seconds and throws no timeout exception. jssc's no-argument
	 * readBytes returns null when nothing is buffered, which keeps the loop going.
	 */
	protected BigDecimal solicitaPesoToledo() throws SerialPortException {
		BigDecimal peso;
		if (serialPort.writeBytes(new byte[] { 0x05 })) {
			log.info("Solicitado peso, fazendo leitura...");
			String retorno = "";
			long tempo = System.currentTimeMillis() + 5000;
			byte[] buffer = null;
			while (buffer == null && System.currentTimeMillis() <= tempo) {
				try {
					Thread.sleep(500);
					buffer = serialPort.readBytes();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (buffer != null) {
					retorno = new String(buffer);
					log.info("Retorno:" + retorno);
					// Drops the first character and trims. Only an exact 5-character result is
					// kept; any other length resets the buffer, so polling goes on until the
					// deadline. For example, a reply of "X01250" gives "01250".
					retorno = retorno.substring(1, retorno.length()).trim();
					log.info("Retorno tratado:" + retorno);
					if (retorno.length() != 5) {
						buffer = null;
						retorno = "";
						log.info("Retorno menor que 6 caracteres. Realizando busca novamente. RETORNO:" + retorno);
					}
				}
			}
			if (!retorno.isEmpty()) {
				// The I, N and S runs mark a reading that cannot be used, and the result is null
				// instead of a number.
				if (retorno.equals("IIIII") || retorno.equals("IIII") || retorno.equals("NNNNN") || retorno.equals("NNNN") || retorno.equals("SSSSS") || retorno.equals("SSSS")) {
					log.info("Peso Instavel, Negativo ou Superior ao Permitido na Balança");
					return null;
				}
				peso = BigDecimal.ZERO;
				peso = new BigDecimal(retorno);
				log.info("Peso antes da divisão:" + peso);
				peso = peso.divide(new BigDecimal(balanca.getDivisorPeso().getDivisor()));
				log.info("Peso: " + peso);
				return peso.setScale(3);
			}
		}
		return null;
	}

	/**
	 * Reads in a tight loop with no sleep, appending chunks to recebido until the ETX byte arrives
	 * or the 5-second deadline passes.
	 */
	protected BigDecimal solicitaPesoFilizola() throws SerialPortException {
		BigDecimal peso;
		if (serialPort.writeBytes(new byte[] { 0x05 })) {
			log.info("Solicitado peso, fazendo leitura...");
			String retorno = "";
			String recebido = "";
			long tempo = System.currentTimeMillis() + 5000;
			byte[] buffer = null;
			while (buffer == null && System.currentTimeMillis() <= tempo) {
				buffer = serialPort.readBytes();
				if (buffer != null) {
					recebido += new String(buffer);
					retorno = recebido;
					log.info("Retorno:" + retorno);
					// The trailing ETX is below a space, so trim removes it along with whitespace.
					retorno = retorno.substring(1, retorno.length()).trim();
					log.info("Retorno tratado:" + retorno);
					// After the deadline, text without ETX is still checked and used.
					if (recebido.indexOf(0x03) < 0 && System.currentTimeMillis() <= tempo) {
						// resposta ainda sem o ETX final: continua lendo
						buffer = null;
						continue;
					}
					// For example, "1250" is padded to "001250". Only text longer than 6
					// characters fails the next check, which clears everything and reads again.
					if (retorno.length() < 6) {
						log.info("Retorno:" + StringUtils.leftPad(retorno, 6, "0"));
						// completa com zeros à esquerda até 6 caracteres
						retorno = StringUtils.leftPad(retorno, 6, "0");
					}
					if (retorno.length() != 6) {
						buffer = null;
						retorno = "";
						recebido = "";
						log.info("Retorno menor que 6 caracteres. Realizando busca novamente. RETORNO:" + retorno);
					}
				}
			}
			if (!retorno.isEmpty()) {
				if (retorno.contains("IIII") || retorno.contains("NNNN") || retorno.contains("SSSS")) {
					log.info("Peso Instavel, Negativo ou Superior ao Permitido na Balança");
					return null;
				}
				peso = BigDecimal.ZERO;
				peso = new BigDecimal(retorno);
				log.info("Peso antes da divisão:" + peso);
				// Divides through MoneyHelper with a scale argument of 3, so 001250 with a divisor
				// of 1000 gives 1.250.
				peso = MoneyHelper.dividir(peso, new BigDecimal(balanca.getDivisorPeso().getDivisor()), 3);
				log.info("Peso: " + peso);
				return peso.setScale(3);
			}
		}
		return null;
	}

	/**
	 * Reads until the reply's closing ETX (or the timeout) with no length check. An empty reply
	 * after trimming leads to a null result.
	 */
	protected BigDecimal solicitaPesoElgin() throws SerialPortException {
		BigDecimal peso;
		if (serialPort.writeBytes(new byte [] {0x05})) {
			log.info("Solicitado peso, fazendo leitura...");
			String retorno = "";
			String recebido = "";
			long tempo = System.currentTimeMillis() + 5000;
			byte[] buffer = null;
			while (buffer == null && System.currentTimeMillis() <= tempo) {
				buffer = serialPort.readBytes();
				if (buffer != null) {
					recebido += new String(buffer);
					retorno = recebido;
					log.info("Retorno:" + retorno);
					retorno = retorno.substring(1, retorno.length()).trim();
					log.info("Retorno tratado:" + retorno);
					if (recebido.indexOf(0x03) < 0 && System.currentTimeMillis() <= tempo) {
						// resposta ainda sem o ETX final: continua lendo
						buffer = null;
					}
				}
			}
			if (!retorno.isEmpty()) {
				if (retorno.contains("IIII") || retorno.contains("NNNN") || retorno.contains("SSSS")) {
					log.info("Peso Instavel, Negativo ou Superior ao Permitido na Balança");
					return null;
				}
				peso = BigDecimal.ZERO;
				// The whole trimmed reply must be numeric; any other character throws
				// NumberFormatException to the caller.
				peso = new BigDecimal(retorno);
				log.info("Peso antes da divisão:" + peso);
				peso = MoneyHelper.dividir(peso, new BigDecimal(balanca.getDivisorPeso().getDivisor()), 3);
				log.info("Peso: " + peso);
				return peso.setScale(3);
			}
		}
		return null;
	}

	/**
	 * Relies on serialPort having been assigned by buscarPeso or testarBalanca. A failure to close
	 * is only logged.
	 */
	protected void fecharPorta() {
		try {
			serialPort.closePort();
			log.info("Porta Fechada com Sucesso");
		} catch (SerialPortException e1) {
			e1.printStackTrace();
			log.error("Houve um erro ao fechar a porta");
		}
	}
}
