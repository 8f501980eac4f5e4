package api.utils;

/**
 * Envio dos dados da conexão à API de suporte: POST cria a conexão, GET pede um novo id e PUT
 * atualiza a conexão.
 */
public enum TypeTransaction {
	/**
	 * Each constant is spelled like the HTTP method it stands for.
	 */
	POST, GET, PUT
}
