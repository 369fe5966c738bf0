// Package homeserver is a stand-in for the server program that a node embeds; that program is not
// rebuilt here. It answers GET / with the HomeServer setting and the node's public key.
package homeserver

import (
	"encoding/json"
	"net/http"
)

// Handler answers {"home_server": homeServer, "key": key}.
func Handler(homeServer, key string) http.Handler {
	return http.HandlerFunc(func(w http.ResponseWriter, r *http.Request) {
		w.Header().Set("Content-Type", "application/json")
		json.NewEncoder(w).Encode(map[string]string{"home_server": homeServer, "key": key})
	})
}
