// In-memory state and operations of the stand-in for the Pagali app's web service (PagaliService),
// used by the tests and the start: every answer is computed from the request, this state and the
// reference data read from data.json.
package cv.itech.pagali.stub;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PagaliState {
    static class User {
        String id, userId, username, password, nome, data, morada, paisId, tpCliId, email, movel, foto;
        final List<String[]> docs = new ArrayList<>();      // {doc type id, number}
        final List<Tx> txs = new ArrayList<>();             // oldest first
        final List<JSONObject> notes = new ArrayList<>();
    }

    static class Tx {
        String idFactura, entidade, entidadeId, servico, origem, data, evento, bilhete, eventoData, eventoHora;
        long montante;
    }

    private final JSONObject data;
    private final String baseUrl;
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> social = new HashMap<>();          // type|social id -> USER_ID
    private final Map<String, JSONObject> tokens = new HashMap<>();       // token -> {os, device, user_id}
    private final Map<String, Integer> stock = new HashMap<>();           // ticket type id -> left
    private final Map<String, Tx> tickets = new HashMap<>();              // id_factura -> ticket
    private final Set<String> paidBills = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1, nextUserId = 500, nextFactura = 1, nextNote = 1;

    PagaliState(JSONObject data, String baseUrl) throws JSONException {
        this.data = data;
        this.baseUrl = baseUrl;
        for (JSONObject ev : list(data.getJSONArray("eventos")))
            for (JSONObject b : list(ev.getJSONArray("bilhetes"))) stock.put(b.getString("id"), b.getInt("qtdd"));
        for (JSONObject p : list(data.getJSONArray("utilizadores"))) {
            User u = new User();
            u.id = p.getString("ID");
            u.userId = p.getString("USER_ID");
            u.username = p.getString("username");
            u.password = p.getString("password");
            u.nome = p.getString("nome");
            u.data = p.optString("data");
            u.morada = p.optString("morada");
            u.paisId = p.getString("pais_id");
            u.tpCliId = p.getString("tp_cli_id");
            u.email = p.optString("email");
            u.movel = p.optString("movel");
            u.foto = p.optString("foto", "perfil.png");
            for (JSONObject d : list(p.getJSONArray("documentos"))) u.docs.add(new String[]{d.getString("tp"), d.getString("numero")});
            users.add(u);
            nextId = Math.max(nextId, Integer.parseInt(u.id) + 1);
            nextUserId = Math.max(nextUserId, Integer.parseInt(u.userId) + 1);
        }
    }

    /** Answers one operation; null when the operation is unknown. */
    synchronized String call(String op, Map<String, String> p) {
        try {
            switch (op) {
                case "autenticacao": return autenticacao(p);
                case "socialLogin": return socialLogin(p);
                case "socialConnect": return socialConnect(p);
                case "infoRegisto": return new JSONObject().put("TPSCLI", data.getJSONArray("tipos_cliente")).toString();
                case "registarCliente": return registarCliente(p);
                case "recuperarSenha": return recuperarSenha(p);
                case "getDashboard": return getDashboard(p);
                case "addTokenFirebase": return addTokenFirebase(p);
                case "getContaCorrente": return getContaCorrente(p);
                case "getEntidadesServicos": return new JSONObject().put("entidades", data.getJSONArray("entidades"))
                        .put("servicos", data.getJSONArray("servicos")).toString();
                case "efectuarRecarga": return pagar(p, true);
                case "efectuarServico": return pagar(p, false);
                case "efectuarEventoDonativo": return eventoDonativo(p);
                case "alterarSenha": return alterarSenha(p);
                case "associarServico": return associarServico(p);
                case "getTiposDoc": return new JSONObject().put("result", data.getJSONArray("tipos_doc")).toString();
                case "ListarDonativos": return data.getJSONArray("causas").toString();
                case "ListarEventos": return listarEventos();
                case "getTickets": return getTickets(p);
                case "getQrcodeData": return getQrcodeData(p);
                case "getNotificationsList": return getNotificationsList(p);
                default: return null;
            }
        } catch (Exception e) {
            String why = "Erro interno do serviço: " + e;
            switch (op) {
                case "autenticacao": case "getQrcodeData": return "error";
                case "registarCliente": case "recuperarSenha": return status(false, new JSONArray().put(why));
                case "efectuarRecarga": case "efectuarServico": case "efectuarEventoDonativo": return refuse(why);
                default: return status(false, why);
            }
        }
    }

    // ---- sign-in, registration, profile

    private String autenticacao(Map<String, String> p) throws JSONException {
        User u = byName(get(p, "name"));
        return u != null && u.password.equals(get(p, "password")) ? profile(u).toString() : "error";
    }

    private String socialLogin(Map<String, String> p) throws JSONException {
        User u = byUserId(social.get(get(p, "account_type") + "|" + get(p, "social_id")));
        return u != null ? status(true, profile(u)) : status(false, "Esta conta não está associada a nenhum utilizador.");
    }

    private String socialConnect(Map<String, String> p) throws JSONException {
        User u = byUserId(get(p, "user_id"));
        if (u == null || get(p, "social_id").isEmpty()) return status(false, "Utilizador ou conta desconhecidos.");
        social.put(get(p, "account_type") + "|" + get(p, "social_id"), u.userId);
        return new JSONObject().put("status", true).toString();
    }

    private String registarCliente(Map<String, String> p) throws JSONException {
        String username = get(p, "username").trim(), email = get(p, "email").trim();
        JSONArray errors = new JSONArray();
        if (username.isEmpty()) errors.put("O nome de utilizador é obrigatório");
        else if (byName(username) != null) errors.put("O nome de utilizador " + username + " já existe");
        if (get(p, "password").isEmpty()) errors.put("A senha é obrigatória");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("O email não é válido");
        if (find(data.getJSONArray("tipos_cliente"), "ID", get(p, "tp_cli_id")) == null) errors.put("Tipo de cliente desconhecido");
        if (get(p, "nome").trim().isEmpty()) errors.put("O nome é obrigatório");
        if (get(p, "pais_id").trim().isEmpty()) errors.put("O país é obrigatório");
        if (errors.length() > 0) return status(false, errors);
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.userId = String.valueOf(nextUserId++);
        u.username = username;
        u.password = get(p, "password");
        u.nome = get(p, "nome").trim();
        u.data = "";
        u.morada = "";
        u.paisId = get(p, "pais_id").trim();
        u.tpCliId = get(p, "tp_cli_id");
        u.email = email;
        u.movel = "";
        u.foto = "perfil.png";
        users.add(u);
        note(u, "Bem-vindo ao Pagali, " + u.nome + "!");
        return status(true, "Conta criada com sucesso.\\nJá pode entrar com o utilizador " + username + ".");
    }

    private String recuperarSenha(Map<String, String> p) throws JSONException {
        User u = byName(get(p, "username").trim());
        if (u == null || u.email.isEmpty() || !u.email.equalsIgnoreCase(get(p, "email").trim()))
            return status(false, new JSONArray().put("O utilizador e o email não correspondem a nenhuma conta"));
        String abc = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ", digits = "23456789";
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 6; i++) pw.append(abc.charAt(random.nextInt(abc.length())));
        for (int i = 0; i < 2; i++) pw.append(digits.charAt(random.nextInt(digits.length())));
        u.password = pw.toString();
        note(u, "Senha redefinida");
        return status(true, "A sua senha foi redefinida.\\nNova senha: " + u.password);
    }

    private String alterarSenha(Map<String, String> p) throws JSONException {
        User u = byUserId(get(p, "user_id"));
        if (u == null || !u.password.equals(get(p, "antiga_senha"))) return status(false, "A senha antiga não está correcta.");
        if (get(p, "nova_senha").isEmpty()) return status(false, "A nova senha é obrigatória.");
        u.password = get(p, "nova_senha");
        note(u, "Senha alterada");
        return new JSONObject().put("status", true).toString();
    }

    private String associarServico(Map<String, String> p) throws JSONException {
        User u = byUserId(get(p, "id_user"));
        String tp = get(p, "id_doc"), num = get(p, "valor").trim();
        if (u == null || num.isEmpty() || find(data.getJSONArray("tipos_doc"), "ID_DOC", tp) == null)
            return status(false, "Utilizador, tipo de documento ou número inválido.");
        boolean known = false;
        for (String[] d : u.docs) known |= d[0].equals(tp) && d[1].equals(num);
        if (!known) u.docs.add(new String[]{tp, num});
        return new JSONObject().put("status", true).toString();
    }

    private String addTokenFirebase(Map<String, String> p) throws JSONException {
        if (get(p, "token").isEmpty() || byUserId(get(p, "user_id")) == null) return status(false, "Token ou utilizador inválido.");
        tokens.put(get(p, "token"), new JSONObject().put("os", get(p, "os")).put("device", get(p, "device")).put("user_id", get(p, "user_id")));
        return new JSONObject().put("status", true).toString();
    }

    private JSONObject profile(User u) throws JSONException {
        JSONObject tp = find(data.getJSONArray("tipos_cliente"), "ID", u.tpCliId);
        JSONObject cliente = new JSONObject().put("ID", u.id).put("CLIENTE_TP_ID", tp == null ? "" : tp.getString("DESIG"))
                .put("USER_ID", u.userId).put("PAIS_ID", u.paisId).put("NOME", u.nome).put("DATA", u.data).put("MORADA", u.morada);
        JSONArray contactos = new JSONArray();
        if (!u.email.isEmpty()) contactos.put(new JSONObject().put("CONTACTO_TP_ID", "Email").put("CONTACTO", u.email));
        if (!u.movel.isEmpty()) contactos.put(new JSONObject().put("CONTACTO_TP_ID", "Telemóvel").put("CONTACTO", u.movel));
        JSONArray docs = new JSONArray();
        for (String[] d : u.docs)
            docs.put(new JSONObject().put("DOC_TP_ID", find(data.getJSONArray("tipos_doc"), "ID_DOC", d[0]).getString("DESIG")).put("NUMERO", d[1]));
        return new JSONObject().put("cliente", cliente).put("profile_picture", baseUrl + "/img/" + u.foto)
                .put("contactos", contactos).put("documentos", docs);
    }

    // ---- dashboard, current account, notifications

    private String getDashboard(Map<String, String> p) throws JSONException {
        User u = byUserId(get(p, "id_user"));
        List<Tx> txs = u == null ? List.of() : u.txs;
        Map<String, long[]> perEntity = new LinkedHashMap<>();    // name -> {total, count}
        long total = 0;
        JSONArray lista = new JSONArray();
        for (Tx t : txs) {
            total += t.montante;
            long[] s = perEntity.computeIfAbsent(t.entidade, k -> new long[2]);
            s[0] += t.montante;
            s[1]++;
        }
        for (int i = txs.size() - 1; i >= 0; i--) {
            Tx t = txs.get(i);
            lista.put(new JSONObject().put("id_factura", t.idFactura).put("entidade", t.entidade).put("montante", String.valueOf(t.montante))
                    .put("servico", t.servico).put("data", t.data).put("origem", t.origem));
        }
        JSONArray montantes = new JSONArray(), contagens = new JSONArray();
        for (Map.Entry<String, long[]> e : perEntity.entrySet()) {
            montantes.put(new JSONObject().put("name", e.getKey()).put("data", (int) e.getValue()[0]));
            contagens.put(new JSONObject().put("name", e.getKey()).put("data", (int) e.getValue()[1]));
        }
        return new JSONObject().put("montante", String.valueOf(total)).put("grafico_montante", montantes)
                .put("grafico_transacoes", contagens).put("lista_transacoes", lista).toString();
    }

    private String getContaCorrente(Map<String, String> p) throws JSONException {
        User u = byUserId(get(p, "id_user"));
        if (u == null) return status(false, "Utilizador desconhecido.");
        String ent = get(p, "id_entidade").trim(), ini = get(p, "dt_ini").trim(), fim = get(p, "dt_fim").trim();
        for (String d : new String[]{ini, fim})
            if (!d.isEmpty() && !d.matches("\\d{4}-\\d{2}-\\d{2}")) return status(false, "Data inválida: " + d);
        JSONArray pago = new JSONArray(), pendente = new JSONArray();
        long saldo = 0;
        for (Tx t : u.txs) {
            String day = t.data.substring(0, 10);
            if ((!ent.isEmpty() && !ent.equals(t.entidadeId)) || (!ini.isEmpty() && day.compareTo(ini) < 0)
                    || (!fim.isEmpty() && day.compareTo(fim) > 0)) continue;
            saldo += t.montante;
            pago.put(new JSONArray().put(t.entidade).put(t.data).put(tipo(t.origem)).put(String.valueOf(t.montante)).put("0").put(String.valueOf(saldo)));
        }
        saldo = 0;
        for (String[] d : u.docs)
            for (JSONObject b : bills(d[1])) {
                if (paidBills.contains(b.getString("referencia")) || (!ent.isEmpty() && !ent.equals(b.getString("entidade")))) continue;
                saldo += b.getLong("montante");
                pendente.put(new JSONArray().put(entityName(b.getString("entidade"))).put(b.getString("data")).put(b.getString("descricao"))
                        .put(String.valueOf(b.getLong("montante"))).put("0").put(String.valueOf(saldo)));
            }
        return status(true, new JSONObject().put("pago", pago).put("pendente", pendente));
    }

    private static String tipo(String origem) {
        switch (origem) {
            case "REC": return "Recarga";
            case "SER": return "Pagamento de serviço";
            case "EVT": return "Bilhete";
            default: return "Donativo";
        }
    }

    private String getNotificationsList(Map<String, String> p) throws JSONException {
        User u = byUserId(get(p, "id_user"));
        JSONArray out = new JSONArray();
        if (u != null) for (int i = u.notes.size() - 1; i >= 0; i--) out.put(u.notes.get(i));
        return status(u != null, out);
    }

    // ---- payments, tickets, donations

    private String pagar(Map<String, String> p, boolean recarga) throws JSONException {
        User u = byUserId(get(p, "id_user"));
        JSONObject ent = find(data.getJSONArray(recarga ? "entidades" : "servicos"), "id", get(p, "id_temp"));
        String numero = get(p, recarga ? "num_carregar" : "referencia").trim();
        List<String> why = new ArrayList<>();
        if (u == null) why.add("utilizador desconhecido");
        if (ent == null) why.add(recarga ? "operador desconhecido" : "entidade desconhecida");
        if (numero.isEmpty()) why.add(recarga ? "número a carregar em falta" : "referência em falta");
        long montante = checkPayment(p, why);
        if (!why.isEmpty()) return refuse("Pagamento recusado: " + String.join(", ", why) + ".");
        Tx t = tx(u, recarga ? "REC" : "SER", ent.getString("entidade"), ent.getString("id"), recarga ? "Recarga" : "Pagamento de serviço", montante);
        String msg;
        if (recarga) {
            msg = "Recarga de " + montante + " CVE para o número " + numero + " (" + t.entidade + ") efectuada com sucesso.";
        } else {
            JSONObject bill = unpaidBill(numero);
            if (bill != null) {
                paidBills.add(numero);
                t.servico = bill.getString("descricao");
            }
            msg = "Pagamento de " + montante + " CVE a " + t.entidade + " (referência " + numero + ") efectuado com sucesso.";
        }
        note(u, (recarga ? "Recarga" : "Pagamento") + " de " + montante + " CVE - " + t.entidade);
        JSONObject transacao = new JSONObject().put("id_factura", t.idFactura).put("entidade", t.entidade)
                .put("montante", String.valueOf(montante)).put("servico", t.servico).put("data", t.data);
        return status(true, new JSONObject().put("transacao", transacao).put("mensagem", msg + "\\nFactura: " + t.idFactura));
    }

    private String eventoDonativo(Map<String, String> p) throws JSONException {
        User u = byUserId(get(p, "id_user"));
        JSONObject ev = find(data.getJSONArray("eventos"), "id_evento", get(p, "id_temp"));
        JSONObject causa = find(data.getJSONArray("causas"), "id_evento", get(p, "id_temp"));
        List<String> why = new ArrayList<>();
        if (u == null) why.add("utilizador desconhecido");
        if (ev == null && causa == null) why.add("evento ou causa desconhecidos");
        long montante = checkPayment(p, why);
        Map<JSONObject, Integer> chosen = new LinkedHashMap<>();   // ticket type -> quantity
        if (ev != null) {
            JSONArray lista;
            try {
                lista = new JSONArray(get(p, "lista"));
            } catch (JSONException e) {
                lista = null;
                why.add("lista de bilhetes inválida");
            }
            long total = 0;
            for (int i = 0; lista != null && i < lista.length(); i++) {
                JSONObject item = lista.optJSONObject(i);
                if (item == null) continue;
                JSONObject tipo = find(ev.getJSONArray("bilhetes"), "id", item.optString("id"));
                int q;
                try {
                    q = Integer.parseInt(item.optString("quant").trim());
                } catch (NumberFormatException e) {
                    q = -1;
                }
                if (tipo == null || q < 0) {
                    why.add("bilhete inválido na lista");
                    continue;
                }
                if (q == 0) continue;
                chosen.merge(tipo, q, Integer::sum);
                total += (long) q * tipo.getInt("preco");
            }
            for (Map.Entry<JSONObject, Integer> c : chosen.entrySet()) {
                int left = stock.get(c.getKey().getString("id"));
                if (c.getValue() > left) why.add("bilhetes " + c.getKey().getString("desc") + " disponíveis: " + left);
            }
            if (lista != null && chosen.isEmpty()) why.add("nenhum bilhete escolhido");
            else if (montante > 0 && montante != total) why.add("o montante não corresponde ao total dos bilhetes (" + total + " CVE)");
        }
        if (!why.isEmpty()) return refuse("Pagamento recusado: " + String.join(", ", why) + ".");
        if (ev == null) {
            String titulo = causa.getString("titulo");
            tx(u, "DON", titulo, null, "Donativo", montante);
            note(u, "Donativo de " + montante + " CVE - " + titulo);
            return status(true, new JSONObject().put("mensagem", "Obrigado! O seu donativo de " + montante + " CVE para " + titulo + " foi recebido."));
        }
        String titulo = ev.getString("titulo");
        List<String> ids = new ArrayList<>();
        for (Map.Entry<JSONObject, Integer> c : chosen.entrySet()) {
            JSONObject tipo = c.getKey();
            stock.merge(tipo.getString("id"), -c.getValue(), Integer::sum);
            for (int i = 0; i < c.getValue(); i++) {
                Tx t = tx(u, "EVT", titulo, null, titulo, tipo.getInt("preco"));
                t.evento = titulo;
                t.bilhete = tipo.getString("desc");
                t.eventoData = ev.getString("data");
                t.eventoHora = ev.getString("hora");
                tickets.put(t.idFactura, t);
                ids.add(t.idFactura);
            }
        }
        note(u, "Compra de " + ids.size() + " bilhete(s) - " + titulo);
        return status(true, new JSONObject().put("mensagem", "Compra de " + ids.size() + " bilhete(s) para " + titulo + " no valor de "
                + montante + " CVE efectuada com sucesso.\\nBilhetes: " + String.join(", ", ids)));
    }

    /** Checks the card and the amount, adding refusal reasons to why; returns the amount (0 when invalid). */
    private static long checkPayment(Map<String, String> p, List<String> why) {
        if (!get(p, "num_cartao").replace(" ", "").matches("\\d{16}")) why.add("número de cartão inválido");
        try {
            int mes = Integer.parseInt(get(p, "mes_val_cartao").trim()), ano = Integer.parseInt(get(p, "ano_val_cartao").trim());
            if (mes < 1 || mes > 12) why.add("mês de validade inválido");
            else if (YearMonth.of(ano, mes).isBefore(YearMonth.now())) why.add("cartão expirado");
        } catch (RuntimeException e) {
            why.add("validade do cartão em falta");
        }
        if (!get(p, "cvv2_cartao").trim().matches("\\d{3}")) why.add("CVV2 inválido");
        String m = get(p, "montante").trim();
        long montante = m.matches("\\d{1,9}") ? Long.parseLong(m) : 0;
        if (montante <= 0) why.add("montante inválido");
        return montante;
    }

    private Tx tx(User u, String origem, String entidade, String entidadeId, String servico, long montante) {
        Tx t = new Tx();
        t.idFactura = String.format("FT%d%06d", LocalDateTime.now().getYear(), nextFactura++);
        t.origem = origem;
        t.entidade = entidade;
        t.entidadeId = entidadeId;
        t.servico = servico;
        t.montante = montante;
        t.data = now();
        u.txs.add(t);
        return t;
    }

    private String listarEventos() throws JSONException {
        JSONArray out = new JSONArray(data.getJSONArray("eventos").toString());
        for (JSONObject ev : list(out))
            for (JSONObject b : list(ev.getJSONArray("bilhetes"))) b.put("qtdd", (int) stock.get(b.getString("id")));
        return out.toString();
    }

    private String getTickets(Map<String, String> p) throws JSONException {
        User u = byUserId(get(p, "id_user"));
        JSONArray out = new JSONArray();
        if (u != null)
            for (Tx t : u.txs)
                if (tickets.containsKey(t.idFactura))
                    out.put(new JSONObject().put("ID", t.idFactura).put("EVT", t.evento).put("DESCR", t.bilhete)
                            .put("PRICE", String.valueOf(t.montante)).put("DATA", t.eventoData).put("HORA", t.eventoHora));
        return new JSONObject().put("result", out).toString();
    }

    private String getQrcodeData(Map<String, String> p) throws Exception {
        Tx t = tickets.get(get(p, "id_factura").trim());
        if (t == null) return "error";
        String text = "PAGALI|" + t.idFactura + "|" + t.evento + "|" + t.bilhete + "|" + t.eventoData + " " + t.eventoHora;
        return java.util.Base64.getEncoder().encodeToString(QrPng.encode(text));
    }

    // ---- helpers

    private JSONObject unpaidBill(String ref) throws JSONException {
        for (java.util.Iterator<String> docs = data.getJSONObject("contas").keys(); docs.hasNext(); )
            for (JSONObject b : bills(docs.next()))
                if (b.getString("referencia").equals(ref) && !paidBills.contains(ref)) return b;
        return null;
    }

    private List<JSONObject> bills(String docNumber) throws JSONException {
        JSONArray a = data.getJSONObject("contas").optJSONArray(docNumber);
        return a == null ? List.of() : list(a);
    }

    private String entityName(String id) throws JSONException {
        JSONObject e = find(data.getJSONArray("servicos"), "id", id);
        if (e == null) e = find(data.getJSONArray("entidades"), "id", id);
        return e == null ? id : e.getString("entidade");
    }

    private void note(User u, String assunto) {
        try {
            u.notes.add(new JSONObject().put("id", String.valueOf(nextNote++)).put("emissor", "admin").put("assunto", assunto)
                    .put("data", now()).put("estado", "Novo"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private User byName(String username) {
        for (User u : users) if (u.username.equalsIgnoreCase(username)) return u;
        return null;
    }

    private User byUserId(String userId) {
        for (User u : users) if (u.userId.equals(userId)) return u;
        return null;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (JSONObject o : list(a)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String status(boolean ok, Object result) {
        try {
            return new JSONObject().put("status", ok).put("result", result).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String refuse(String why) {
        try {
            return status(false, new JSONObject().put("mensagem", why));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
